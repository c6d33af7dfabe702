// Replacement for the FFmpeg Android library's FFmpegCommand (not the real library): instead of a
// bundled native ffmpeg, runs Debian's ffmpeg (/usr/bin/ffmpeg) as a child process.
//
// Threading: runCmd is synchronous, like the real call: it blocks the calling thread until ffmpeg
// exits, and every callback runs on that same thread. The app calls it inside GlobalScope.launch
// (a background thread) and switches to the main thread itself (runOnUiThread) in its callbacks.
package com.coder.ffmpeg.jni;

import com.coder.ffmpeg.call.IFFmpegCallBack;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegCommand {
    private static final int TAIL_LINES = 15;

    /** Runs cmd (cmd[0] is "ffmpeg") and reports start, then complete, error or cancel. */
    public static void runCmd(String[] cmd, IFFmpegCallBack cb) {
        List<String> args = new ArrayList<>(Arrays.asList(cmd));
        if ("ffmpeg".equals(args.get(0))) args.set(0, binary());
        args.add(1, "-nostdin");                        // never wait for keyboard input
        args.add(1, "-hide_banner");                    // keeps the error tail about the error
        if (!args.contains("-y")) args.add(1, "-y");    // an existing output must not block

        cb.onStart();
        Process process;
        try {
            process = new ProcessBuilder(args)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            process.getOutputStream().close();          // stdin closed
        } catch (IOException e) {
            cb.onError(-1, "cannot start ffmpeg: " + e.getMessage());
            return;
        }

        ArrayDeque<String> tail = new ArrayDeque<>();
        try (Reader err = new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8)) {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = err.read()) != -1) {
                if (c != '\n' && c != '\r') {
                    line.append((char) c);
                    continue;
                }
                if (line.length() == 0) continue;
                String text = line.toString();
                line.setLength(0);
                tail.addLast(text);
                if (tail.size() > TAIL_LINES) tail.removeFirst();
            }
            if (line.length() > 0) tail.addLast(line.toString());
        } catch (IOException e) {
            tail.addLast(e.toString());
        }

        int code;
        try {
            code = process.waitFor();
        } catch (InterruptedException e) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
            cb.onCancel();
            return;
        }
        if (code == 0) {
            cb.onComplete();
        } else {
            cb.onError(code, String.join("\n", tail));
        }
    }

    private static String binary() {
        return new File("/usr/bin/ffmpeg").canExecute() ? "/usr/bin/ffmpeg" : "ffmpeg";
    }
}
