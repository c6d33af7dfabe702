// Replacement for the FFmpeg Android library's callback interface (not the real library):
// the events FFmpegCommand.runCmd reports while Debian's ffmpeg runs as a process.
package com.coder.ffmpeg.call;

public interface IFFmpegCallBack {
    void onStart();

    /** Never called by this stand-in (runCmd reports no progress); the app's overrides are empty. */
    void onProgress(int progress, long pts);

    void onCancel();

    void onComplete();

    /** code: ffmpeg's exit code (-1 if it could not be started); message: the end of its stderr. */
    void onError(int code, String message);
}
