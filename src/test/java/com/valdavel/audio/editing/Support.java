package com.valdavel.audio.editing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Helpers the tests share: waiting on background work, and running Debian's ffmpeg tools. */
final class Support {
    private Support() { }

    /** Idles the main looper until done holds; fails after timeoutMs. */
    static void until(long timeoutMs, BooleanSupplier done) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // The main looper is idled before each check, so work posted to it runs. A condition
            // that holds at the deadline still passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Runs a command, fails unless it exits 0, and returns what it printed. */
    static String run(String... cmd) {
        try {
            // stderr is merged and read to the end before waitFor, so a chatty process cannot fill
            // the pipe and block. The output becomes the failure message.
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            assertEquals(out, 0, p.waitFor());
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
