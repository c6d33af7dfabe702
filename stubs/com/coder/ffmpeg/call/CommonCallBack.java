// Replacement for the FFmpeg Android library's CommonCallBack (not the real library):
// an IFFmpegCallBack with empty bodies, so callers override only what they need.
package com.coder.ffmpeg.call;

public abstract class CommonCallBack implements IFFmpegCallBack {
    @Override public void onStart() { }
    @Override public void onProgress(int progress, long pts) { }
    @Override public void onCancel() { }
    @Override public void onComplete() { }
    @Override public void onError(int code, String message) { }
}
