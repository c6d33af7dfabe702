// Replacement for the IdealRecorder library (not the real library): records mono 16-bit PCM (the
// config the app gives) through android.media.AudioRecord on a worker thread into a WAV file
// (44-byte RIFF header + samples).
// Listener calls are posted to the main thread, in order: onStartRecording, onRecordData (one
// volume interval of samples at a time), onStopRecording, then onFileSaveSuccess(path) or
// onFileSaveFailed(message). A recorder that cannot start gives onFileSaveFailed only.
package tech.oom.idealrecorder;

import android.content.Context;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class IdealRecorder {
    private static IdealRecorder instance;

    private String filePath;
    private RecordConfig config;
    private long maxRecordTime = Integer.MAX_VALUE;
    private long volumeInterval = 200;
    private StatusListener listener;
    private volatile boolean recording;
    private Thread worker;

    /** Recording parameters, with android.media constants (AudioSource, CHANNEL_IN_MONO, ENCODING_PCM_16BIT). */
    public static class RecordConfig {
        final int audioSource, sampleRate, channelConfig, audioFormat;

        public RecordConfig(int audioSource, int sampleRate, int channelConfig, int audioFormat) {
            this.audioSource = audioSource;
            this.sampleRate = sampleRate;
            this.channelConfig = channelConfig;
            this.audioFormat = audioFormat;
        }
    }

    /** Nothing to set up: AudioRecord needs no context. */
    public static void init(Context context) { }

    public static synchronized IdealRecorder getInstance() {
        if (instance == null) instance = new IdealRecorder();
        return instance;
    }

    public IdealRecorder setRecordFilePath(String path) { filePath = path; return this; }

    public IdealRecorder setRecordConfig(RecordConfig recordConfig) {
        config = recordConfig;
        return this;
    }

    /** Stops by itself after this many milliseconds of audio. */
    public IdealRecorder setMaxRecordTime(int ms) { maxRecordTime = ms; return this; }

    /** How often onRecordData is called, in milliseconds of audio (its length). */
    public IdealRecorder setVolumeInterval(long ms) { volumeInterval = Math.max(1, ms); return this; }

    public IdealRecorder setStatusListener(StatusListener statusListener) { listener = statusListener; return this; }

    /** Starts a recording on a worker thread; false if one is still running. */
    public synchronized boolean start() {
        if (worker != null && worker.isAlive()) return false;
        final StatusListener l = listener;
        final RecordConfig c = config;
        final String path = filePath;
        final long maxMs = maxRecordTime, volMs = volumeInterval;
        recording = true;
        worker = new Thread(() -> record(l, c, path, maxMs, volMs), "IdealRecorder");
        worker.start();
        return true;
    }

    /** Ends the current recording; the file is finished and reported on the worker thread. */
    public void stop() { recording = false; }

    private void record(StatusListener l, RecordConfig c, String path, long maxMs, long volMs) {
        int chunk = (int) Math.max(1, c.sampleRate * volMs / 1000);     // one interval
        int bufferBytes = Math.max(AudioRecord.getMinBufferSize(c.sampleRate, c.channelConfig, c.audioFormat), chunk * 4);
        AudioRecord rec;
        try {
            rec = new AudioRecord(c.audioSource, c.sampleRate, c.channelConfig, c.audioFormat, bufferBytes);
        } catch (RuntimeException e) {
            fail(l, "AudioRecord: " + e.getMessage());
            return;
        }
        if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
            rec.release();
            fail(l, "AudioRecord not initialized");
            return;
        }
        try {
            rec.startRecording();
        } catch (RuntimeException e) {
            // checked below
        }
        if (rec.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            rec.release();
            fail(l, "AudioRecord did not start");
            return;
        }

        String saveError = null;
        RandomAccessFile out = null;
        if (path == null || path.isEmpty()) {
            saveError = "no record file path";
        } else {
            try {
                File parent = new File(path).getAbsoluteFile().getParentFile();
                if (parent != null) parent.mkdirs();
                out = new RandomAccessFile(path, "rw");
                out.setLength(0);
                out.write(new byte[44]);                             // header written at the end
            } catch (IOException e) {
                saveError = "cannot write " + path + ": " + e.getMessage();
                closeQuietly(out);
                out = null;
            }
        }
        post(l, () -> l.onStartRecording());

        short[] buf = new short[chunk];
        byte[] bytes = new byte[chunk * 2];
        long samples = 0, dataBytes = 0;
        String readError = null;
        long startNanos = System.nanoTime();
        while (recording) {
            int n = rec.read(buf, 0, buf.length);               // blocks until the interval is full
            if (n < 0) { readError = "AudioRecord.read returned " + n; break; }
            if (n == 0) { if (!pause(10)) break; continue; }
            if (out != null) {
                for (int i = 0; i < n; i++) {
                    bytes[2 * i] = (byte) buf[i];
                    bytes[2 * i + 1] = (byte) (buf[i] >> 8);
                }
                try {
                    out.write(bytes, 0, n * 2);
                    dataBytes += n * 2L;
                } catch (IOException e) {
                    saveError = "write failed: " + e.getMessage();
                    closeQuietly(out);
                    out = null;
                }
            }
            final short[] copy = Arrays.copyOf(buf, n);
            final int len = n;
            // Unlike the library, no volume is computed and no onVoiceVolume call is made; each
            // interval gives only the raw samples.
            post(l, () -> l.onRecordData(copy, len));
            samples += n;
            long audioMs = samples * 1000 / c.sampleRate;
            if (audioMs >= maxMs) break;
            // A device's read() blocks until audio arrives; a source that answers at once
            // (e.g. Robolectric's shadow) is held to real time the same way.
            long ahead = audioMs - (System.nanoTime() - startNanos) / 1_000_000;
            if (ahead > 0 && !pause(ahead)) break;
        }
        recording = false;
        try { rec.stop(); } catch (RuntimeException ignored) { }
        rec.release();

        if (out != null) {
            try {
                out.seek(0);
                out.write(wavHeader(dataBytes, c.sampleRate));
            } catch (IOException e) {
                saveError = "write failed: " + e.getMessage();
            }
            closeQuietly(out);
        }
        post(l, () -> l.onStopRecording());
        final String failure = readError != null ? readError : saveError;
        if (failure == null) {
            post(l, () -> l.onFileSaveSuccess(path));
        } else {
            if (path != null && !path.isEmpty() && new File(path).isFile()) new File(path).delete();
            post(l, () -> l.onFileSaveFailed(failure));
        }
    }

    /**
     * The library reports recorder errors through onRecordError; this stub has no such callback
     * and uses onFileSaveFailed.
     */
    private void fail(StatusListener l, String msg) {
        recording = false;
        post(l, () -> l.onFileSaveFailed(msg));
    }

    private void post(StatusListener l, Runnable call) {
        if (l != null) new Handler(Looper.getMainLooper()).post(call);
    }

    private static boolean pause(long ms) {
        try {
            Thread.sleep(ms);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private static void closeQuietly(RandomAccessFile f) {
        try { if (f != null) f.close(); } catch (IOException ignored) { }
    }

    /** The 44-byte RIFF/WAVE header for mono 16-bit PCM. */
    static byte[] wavHeader(long dataBytes, int sampleRate) {
        byte[] h = new byte[44];
        put(h, 0, "RIFF"); le32(h, 4, 36 + dataBytes); put(h, 8, "WAVE");
        put(h, 12, "fmt "); le32(h, 16, 16); le16(h, 20, 1); le16(h, 22, 1);
        le32(h, 24, sampleRate); le32(h, 28, sampleRate * 2); le16(h, 32, 2); le16(h, 34, 16);
        put(h, 36, "data"); le32(h, 40, dataBytes);
        return h;
    }

    private static void put(byte[] h, int at, String s) {
        for (int i = 0; i < 4; i++) h[at + i] = (byte) s.charAt(i);
    }

    private static void le16(byte[] h, int at, int v) {
        h[at] = (byte) v;
        h[at + 1] = (byte) (v >> 8);
    }

    private static void le32(byte[] h, int at, long v) {
        for (int i = 0; i < 4; i++) h[at + i] = (byte) (v >> (8 * i));
    }
}
