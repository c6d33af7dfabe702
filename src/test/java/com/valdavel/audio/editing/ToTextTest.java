/*
 * Opens ToTextActivity with a MediaModel extra naming an audio file and waits for a
 * SpeechRecognizer to receive the decoded PCM through EXTRA_AUDIO_SOURCE. It then checks that
 * PCM's length and loudness, the shown result, the failure toast, and that the .pcm left in the
 * cache dir is deleted on destroy. The second test covers a file that cannot be decoded and a
 * missing model.
 */
package com.valdavel.audio.editing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import com.valdavel.audio.editing.activity.ToTextActivity;
import com.valdavel.audio.editing.entity.MediaModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ToTextTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static ActivityController<ToTextActivity> open(File audio) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ToTextActivity.class);
        if (audio != null) {
            MediaModel m = new MediaModel();
            m.setPath(audio.getPath());
            m.setName(audio.getName());
            // Duration is in milliseconds: 2000 is shown as 00:00:02.
            m.setDuration(2000);
            i.putExtra("model", m);
        }
        return Robolectric.buildActivity(ToTextActivity.class, i).setup();
    }

    private static String text(ToTextActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static File[] pcmFiles() {
        return RuntimeEnvironment.getApplication().getCacheDir().listFiles((d, n) -> n.endsWith(".pcm"));
    }

    @Test
    public void decodedPcmGoesToTheRecogniserAndItsTextIsShown() throws Exception {
        File audio = new File(tmp.getRoot(), "lesson.mp3");
        // Debian's ffmpeg writes a 2-second 440 Hz sine as MP3 to serve as the input.
        Support.run("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "sine=f=440:d=2", audio.getPath());

        ActivityController<ToTextActivity> c = open(audio);
        ToTextActivity a = c.get();
        assertEquals("lesson.mp3", text(a, R.id.tv_name));
        assertEquals("00:00:02", text(a, R.id.tv_duration));
        // Decoding runs off the main thread, so the test waits up to 60 s for the recogniser to
        // appear.
        Support.until(60_000, () -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        ShadowSpeechRecognizer r = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        ParcelFileDescriptor source = r.getLastRecognizerIntent().getParcelableExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE);
        byte[] pcm = new FileInputStream(source.getFileDescriptor()).readAllBytes();
        // Expects 2 s × 16000 samples/s × 2 bytes = 64000 bytes, that is mono 16-bit at 16 kHz,
        // within 2000 bytes (1000 samples) either way.
        assertEquals(2 * 16_000 * 2, pcm.length, 2_000);
        // ffmpeg's sine is at 1/8 of full scale: its RMS is 32768 / 8 / sqrt(2).
        ShortBuffer samples = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        double sum = 0;
        for (int k = 0; k < samples.limit(); k++) sum += (double) samples.get(k) * samples.get(k);
        // 4096 / sqrt(2) ≈ 2896, and the tolerance of 150 allows for decoding loss; a wrong byte
        // order or scaling would land far outside it.
        assertEquals(32768 / 8 / Math.sqrt(2), Math.sqrt(sum / samples.limit()), 150);

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("你好世界")));
        // Results are delivered by hand and the looper idled, so the first result appears in
        // tv_text.
        r.triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你好世界", text(a, R.id.tv_text));

        // An error after a result still raises the failure toast.
        r.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("识别失败", ShadowToast.getTextOfLatestToast());

        // While open, the activity keeps exactly one .pcm in the cache, and destroying it deletes
        // that file.
        assertEquals(1, pcmFiles().length);
        c.destroy();
        assertEquals(0, pcmFiles().length);
    }

    @Test
    public void undecodableFileToastsWithoutRecogniserAndMissingModelCloses() throws Exception {
        File noise = new File(tmp.getRoot(), "noise.wav");
        // The file begins with the RIFF tag but holds only three more bytes, too short to decode.
        Files.write(noise.toPath(), new byte[]{'R', 'I', 'F', 'F', 1, 2, 3});
        open(noise);
        Support.until(60_000, () -> "识别失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failure is toasted without a recogniser ever being created.
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        // Without a model extra, the activity toasts an error and is already finishing once setup
        // returns.
        ToTextActivity none = open(null).get();
        assertEquals("音频文件有误！", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }
}
