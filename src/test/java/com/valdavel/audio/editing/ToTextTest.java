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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ToTextTest {

    private static ToTextActivity open(MediaModel model) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ToTextActivity.class);
        if (model != null) i.putExtra("model", model);
        return Robolectric.buildActivity(ToTextActivity.class, i).setup().get();
    }

    private static ToTextActivity openFile(File audio) throws Exception {
        Files.write(audio.toPath(), new byte[]{'R', 'I', 'F', 'F', 1, 2, 3});
        MediaModel m = new MediaModel();
        m.setPath(audio.getPath());
        m.setName(audio.getName());
        m.setDuration(3000);
        return open(m);
    }

    private static String text(ToTextActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theFileGoesToTheRecogniserAndItsTextIsShown() throws Exception {
        File audio = new File(RuntimeEnvironment.getApplication().getCacheDir(), "speech.wav");
        ToTextActivity a = openFile(audio);
        assertEquals("speech.wav", text(a, R.id.tv_name));
        assertEquals("00:00:03", text(a, R.id.tv_duration));
        ShadowSpeechRecognizer r = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        ParcelFileDescriptor source = r.getLastRecognizerIntent().getParcelableExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE);
        assertArrayEquals(Files.readAllBytes(audio.toPath()),
                new FileInputStream(source.getFileDescriptor()).readAllBytes());

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("你好世界")));
        r.triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你好世界", text(a, R.id.tv_text));
    }

    @Test
    public void recogniserErrorToastsAndMissingModelCloses() throws Exception {
        ToTextActivity a = openFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "noise.wav"));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("识别失败", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.tv_text));

        ToTextActivity none = open(null);
        assertEquals("音频文件有误！", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }
}
