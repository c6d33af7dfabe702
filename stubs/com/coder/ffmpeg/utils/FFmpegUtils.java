// Replacement for the FFmpeg Android library's FFmpegUtils (not the real library): builds the
// ffmpeg command lines the editors run (each starts with "ffmpeg", like SpeedActivity's own one).
// Outputs are encoded with ffmpeg's default encoder for the target file's extension.
package com.coder.ffmpeg.utils;

import java.util.Locale;

public class FFmpegUtils {

    /**
     * Keeps [start, end] of the input; start and end are "HH:mm:ss" (or "HH:mm:ss.xx") texts.
     * An end that is not after the start (e.g. still "00:00:00") means: up to the input's end.
     */
    public static String[] cutAudio(String srcPath, String startTime, String endTime, String targetPath) {
        if (seconds(endTime) > seconds(startTime)) {
            return new String[]{"ffmpeg", "-y", "-i", srcPath, "-vn",
                    "-ss", startTime, "-to", endTime, targetPath};
        }
        return new String[]{"ffmpeg", "-y", "-i", srcPath, "-vn", "-ss", startTime, targetPath};
    }

    /** Scales the loudness by volume (1.0 = unchanged, 0.5 = half, 2.0 = double). */
    public static String[] changeVolume(String srcPath, float volume, String targetPath) {
        return new String[]{"ffmpeg", "-y", "-i", srcPath, "-vn",
                "-af", String.format(Locale.US, "volume=%.3f", volume), targetPath};
    }

    /** Drops the video and writes the audio track in the target's format (e.g. .aac, .mp3). */
    public static String[] extractAudio(String videoPath, String targetPath) {
        return new String[]{"ffmpeg", "-y", "-i", videoPath, "-vn", targetPath};
    }

    /** Re-encodes the audio of srcPath into the target's format (e.g. .mp3). */
    public static String[] transformAudio(String srcPath, String targetPath) {
        return new String[]{"ffmpeg", "-y", "-i", srcPath, "-vn", targetPath};
    }

    /** The first input followed by the second one (concat filter, so formats may differ). */
    public static String[] concatAudio(String srcPath1, String srcPath2, String targetPath) {
        return new String[]{"ffmpeg", "-y", "-i", srcPath1, "-i", srcPath2,
                "-filter_complex", "[0:a][1:a]concat=n=2:v=0:a=1[out]", "-map", "[out]", targetPath};
    }

    /** Both inputs played together; the result is as long as the shorter input. */
    public static String[] mixAudio(String srcPath1, String srcPath2, String targetPath) {
        return new String[]{"ffmpeg", "-y", "-i", srcPath1, "-i", srcPath2,
                "-filter_complex", "[0:a][1:a]amix=inputs=2:duration=shortest[out]", "-map", "[out]", targetPath};
    }

    /** "HH:mm:ss[.frac]" (or "mm:ss", or plain seconds) to seconds; -1 if unreadable. */
    static double seconds(String time) {
        if (time == null) return -1;
        try {
            double total = 0;
            for (String part : time.trim().split(":")) {
                total = total * 60 + Double.parseDouble(part);
            }
            return total;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
