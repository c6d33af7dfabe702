/*
 * Records through SoundRecordActivity with ShadowAudioRecord feeding a counting sample source,
 * then reads back the WAV it saves. It checks the start/stop icon, the duration text, the save
 * toast, the dialogs for confirming too early or recording without permission, and saving when the
 * screen is torn down mid-take. Tests that record grant RECORD_AUDIO and storage access and
 * register MediaProviderStandIn under MediaStore.AUTHORITY before building the activity. They then
 * poll with Support.until, which idles the main looper between checks.
 */
package com.valdavel.audio.editing;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.permissions.Permission;
import com.valdavel.audio.editing.activity.SoundRecordActivity;

import mediastore.MediaProviderStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SoundRecordTest {

    @After
    public void tearDown() {
        // The source is static in ShadowAudioRecord, so it is cleared after each test to keep one
        // test's samples out of the next.
        ShadowAudioRecord.clearSource();
    }

    /**
     * The recording state is read from the resource the record button's drawable was created from:
     * ic_sound_record_stop while a take runs, ic_sound_record_start once it is saved.
     */
    private static int icon(SoundRecordActivity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.ib_sound_record)).getDrawable()).getCreatedFromResId();
    }

    private static File[] wavs() {
        return new File(App.getContext().getAudioPath()).listFiles((d, n) -> n.endsWith(".wav"));
    }

    @Test
    public void recordsTheMicSamplesIntoAWavAndConfirms() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, Permission.MANAGE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
        int[] next = {0};   // the "microphone" gives 0, 7, 14, ... as 16-bit samples
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // The shared counter keeps rising across reads, so each buffer continues the ramp
                // where the last one stopped.
                for (int i = 0; i < size; i++) data[offset + i] = (short) (7 * next[0]++);
                return size;
            }
        });
        SoundRecordActivity a = Robolectric.buildActivity(SoundRecordActivity.class).setup().get();
        View record = a.findViewById(R.id.ib_sound_record);

        File first = null;
        for (int take = 0; take < 2; take++) {
            // Resetting the counter per take makes each saved file start at sample 0, which the
            // check after the loop relies on.
            next[0] = 0;
            record.performClick();
            Support.until(10_000, () -> icon(a) == R.mipmap.ic_sound_record_stop);
            if (first != null) {
                // On the second pass, starting a take must have removed the first take's file, and
                // confirming mid-take must show the not-started dialog instead of finishing.
                assertFalse("a new take deletes the previous one", first.exists());
                a.findViewById(R.id.tv_sure).performClick();
                assertTrue(dialogShows("录音未开始或结束！"));
                assertFalse("no confirming while the new take runs", a.isFinishing());
            }
            // Moves the main looper's clock 2.1 s so the duration text has ticked past zero; the
            // sleep then lets real time pass too, since idling moves only the looper's clock.
            ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
            assertNotEquals("00:00:00", ((TextView) a.findViewById(R.id.tv_sound_record_duration)).getText().toString());
            Thread.sleep(500);
            // Clears earlier toasts so the wait below can only match one raised by this stop.
            ShadowToast.reset();
            record.performClick();
            Support.until(10_000, () -> "录音已保存！".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(R.mipmap.ic_sound_record_start, icon(a));
            // Exactly one WAV must exist after each take, so after the loop first holds the second
            // take.
            assertEquals(1, wavs().length);
            first = wavs()[0];
        }

        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(first.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav.array(), 0, 4));
        // Offsets follow the canonical 44-byte little-endian WAV header: the sample rate at byte
        // 24 and the data chunk size at byte 40.
        assertEquals(22050, wav.getInt(24));
        int dataBytes = wav.getInt(40);
        assertEquals(wav.capacity() - 44, dataBytes);
        // 22050 / 5 = 4410, so the take must hold at least 4410 two-byte samples.
        assertTrue(dataBytes / 2 >= 22050 / 5);
        // Sample i must be (short)(7 * i), so samples are written in order with none lost or
        // repeated; e.g. i = 5000 gives 35000, which wraps to -30536 on both sides.
        for (int i = 0; i < dataBytes / 2; i++) assertEquals((short) (7 * i), wav.getShort(44 + 2 * i));

        a.findViewById(R.id.tv_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingWhileRecordingStopsAndSavesTheTake() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, Permission.MANAGE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Returns size without writing to data, so whatever the buffer holds goes through;
                // only the saving of a file is checked.
                return size;
            }
        });
        ActivityController<SoundRecordActivity> c = Robolectric.buildActivity(SoundRecordActivity.class).setup();
        c.get().findViewById(R.id.ib_sound_record).performClick();
        Support.until(10_000, () -> icon(c.get()) == R.mipmap.ic_sound_record_stop);
        ShadowToast.reset();
        // Tears the activity down while the stop icon shows and expects the take to be saved as if
        // stop had been tapped.
        c.pause().stop().destroy();
        Support.until(10_000, () -> "录音已保存！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, wavs().length);
    }

    private static boolean shows(View v, String text) {
        // contentEquals compares against any CharSequence the TextView holds, such as spanned
        // text; the search goes depth-first over the whole tree.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts, and it must still be showing.
        return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), text);
    }

    @Test
    public void confirmBeforeRecordingAndRecordWithoutPermissionShowDialogs() {
        // No permission is granted here, so setup leaves a permission request pending.
        SoundRecordActivity a = Robolectric.buildActivity(SoundRecordActivity.class).setup().get();
        a.findViewById(R.id.tv_sure).performClick();
        assertTrue(dialogShows("录音未开始或结束！"));
        assertFalse(a.isFinishing());

        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        int[] denied = new int[req.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Answers that request with every permission denied, then idles so anything the activity
        // posts in response runs before the record tap.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.ib_sound_record).performClick();
        assertTrue(dialogShows("您未授予相关权限，录音无法使用！"));
    }
}
