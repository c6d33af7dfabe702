/*
 * Runs each editing screen under Robolectric by touching its views. Input files are made by an
 * ffmpeg binary on the host through Support.run, and outputs are measured with ffprobe or ffmpeg.
 * setUp turns ads off and registers MediaProviderStandIn for the media store. Each job test opens
 * an editor with MediaModel extras, sets handles or sliders and clicks confirm. It then calls
 * done, which waits for the result toast, checks that the works list was started and returns the
 * single matching output file.
 */
package com.valdavel.audio.editing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdavel.audio.editing.activity.*;
import com.valdavel.audio.editing.ad.AdConfig;
import com.valdavel.audio.editing.entity.MediaModel;

import mediastore.MediaProviderStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Each editor through its own views, with real media and Debian's ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class EditingJobsTest {
    /**
     * Input files are made here and removed after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // With ads off, AdActivity.showVideoAd calls adCloseCallBack at once and the ad SDK is
        // never reached.
        AdConfig.adDisable = true;
        // Registered under MediaStore.AUTHORITY, so media store queries made by the screens reach
        // it.
        Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
    }

    @Test
    public void trimCutsTheSelectionTheHandlesSet() {
        CutterAudioActivity a = open(CutterAudioActivity.class, "model", tone("t.mp3", 4));
        View left = a.findViewById(R.id.iv_cutter_left), right = a.findViewById(R.id.iv_cutter_right);
        // right.getX() serves as the track width in px, so a quarter of it is 1 s of the 4 s tone.
        // The left handle moves a quarter plus one px and the right one back a quarter less one
        // px, which should read 1 s and 3 s.
        float quarter = right.getX() / 4;
        assertTrue(quarter > 0);
        drag(left, quarter + 1);
        drag(right, 1 - quarter);
        // Runs the posted label updates before the labels are read.
        idle(0);
        assertEquals("00:00:01", label(a, R.id.start_time));
        assertEquals("00:00:03", label(a, R.id.endtime));
        MediaPlayer player = a.getMMediaPlayer();
        a.findViewById(R.id.ib_play).performClick();
        assertTrue(player.isPlaying());
        // Playback starts at the left handle, within 60 ms.
        assertEquals(1000, player.getCurrentPosition(), 60);
        // At about 2.9 s the player still plays; 200 ms later, past the 3 s right handle, it must
        // have stopped.
        idle(1900);
        assertTrue(player.isPlaying());
        idle(200);
        assertFalse(player.isPlaying());
        click(a, R.id.top_bar_right_text);
        // The 1 s to 3 s selection yields a 2 s file.
        assertEquals(2.0, duration(done(a, "裁剪成功", "audio_hb_\\d+\\.mp3")), 0.1);
    }

    @Test
    public void joinLastsTheSumOfBoth() {
        // An mp3 and a wav must still join: 2 s plus 3 s gives 5 s.
        JointActivity a = open(JointActivity.class, "videoPath1", tone("a.mp3", 2), "videoPath2", tone("b.wav", 3));
        click(a, R.id.qib_hb);
        assertEquals(5.0, duration(done(a, "合并成功", "audio_cut_\\d+\\.mp3")), 0.15);
    }

    @Test
    public void speedDividesTheLengthByTheFactorShown() {
        SpeedActivity a = open(SpeedActivity.class, "model", tone("s.mp3", 4));
        ((SeekBar) a.findViewById(R.id.seek_bar_s)).setProgress(8);
        assertEquals("2.5x", label(a, R.id.num));
        click(a, R.id.top_bar_right_text);
        assertEquals(4.0 / 2.5, duration(done(a, "修改成功", "\\d+\\.mp3")), 0.1);
    }

    @Test
    public void mixIsAsLongAsTheShorterInput() {
        // A 4 s and a 2 s track mix down to 2 s.
        HunhActivity a = open(HunhActivity.class, "videoPath1", tone("a.mp3", 4), "videoPath2", tone("b.mp3", 2));
        click(a, R.id.top_bar_right_text);
        assertEquals(2.0, duration(done(a, "混合成功", "audio_hb3_\\d+\\.mp3")), 0.1);
    }

    @Test
    public void extractWritesTheVideosSoundAsAac() {
        // A 2 s 64x48 test pattern with a sine track; -shortest ends the file at the shorter
        // stream.
        File video = media("v.mp4", "-f", "lavfi", "-i", "testsrc=d=2:s=64x48", "-f", "lavfi", "-i", "sine=d=2", "-shortest", "-pix_fmt", "yuv420p");
        VideoToAudioActivity a = open(VideoToAudioActivity.class, "videoPath", model(video, 2));
        click(a, R.id.top_bar_right_text);
        File out = done(a, "提取成功", "\\d+\\.aac");
        assertEquals(2.0, duration(out), 0.1);
        // Listing codec types with csv=p=0 prints one line per stream, so exactly "audio" means
        // the video stream was dropped.
        assertEquals("audio", Support.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", out.getPath()).trim());
    }

    @Test
    public void volumeScalesTheLevelByTheFactorShown() {
        MediaModel in = tone("v.wav", 2);
        VolumeActivity a = open(VolumeActivity.class, "model", in);
        ((SeekBar) a.findViewById(R.id.seek_bar_s)).setProgress(2);
        assertEquals("0.5x", label(a, R.id.num));
        click(a, R.id.top_bar_right_text);
        double gain = meanDb(done(a, "修改成功", "audio_volume_\\d+\\.wav")) - meanDb(new File(in.getPath()));
        // Halving the amplitude lowers the mean level by 20·log10(0.5), about -6.02 dB; comparing
        // with the input cancels out the tone's own level.
        assertEquals(20 * Math.log10(0.5), gain, 0.15);
    }

    @Test
    public void speedConfirmedBeforeTheSliderMovedKeepsTheLength() {
        SpeedActivity a = open(SpeedActivity.class, "model", tone("s.mp3", 2));
        // Untouched, the slider reads 1.0x, so the length stays 2 s.
        assertEquals("1.0x", label(a, R.id.num));
        click(a, R.id.top_bar_right_text);
        assertEquals(2.0, duration(done(a, "修改成功", "\\d+\\.mp3")), 0.1);
    }

    @Test
    public void speedOfAFileFfmpegCannotReadRemovesItsOutput() throws Exception {
        File bad = tmp.newFile("bad.mp3");
        // Plain text bytes under an mp3 name, so ffmpeg cannot read the file.
        java.nio.file.Files.write(bad.toPath(), "not audio".getBytes());
        SpeedActivity a = open(SpeedActivity.class, "model", model(bad, 2));
        click(a, R.id.top_bar_right_text);
        waitForToast("修改失败");
        // The failed job must leave no output file and start no other screen.
        assertEquals(0, outputs("\\d+\\.mp3").length);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void mixOfRepickedTracksUsesTheWholeNewFiles() {
        HunhActivity a = open(HunhActivity.class, "videoPath1", tone("a.mp3", 4), "videoPath2", tone("b.mp3", 4));
        MediaModel longer = tone("c.mp3", 6);
        // Per track, in order: left handle, right handle, delete, add and start-time label ids.
        int[][] ids = {{R.id.iv_cutter_left, R.id.iv_cutter_right, R.id.iv_del, R.id.tv_add1, R.id.start_time},
                {R.id.iv_cutter_left2, R.id.iv_cutter_right2, R.id.iv_del2, R.id.tv_add2, R.id.start_time2}};
        for (int[] track : ids) {
            // The start is moved to 1 s first, so the result shows whether the new pick resets the
            // selection.
            drag(a.findViewById(track[0]), a.findViewById(track[1]).getX() / 4 + 1);
            assertEquals("00:00:01", label(a, track[4]));
            click(a, track[2]);
            click(a, track[3]);
            // Add opens the picker for a result, and the 6 s file is handed back in the
            // pickerMedia list.
            Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
            java.util.ArrayList<MediaModel> list = new java.util.ArrayList<>(java.util.List.of(longer));
            shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("pickerMedia", list));
            idle(0);
        }
        click(a, R.id.top_bar_right_text);
        // Both tracks span all 6 s, so the earlier 1 s start was dropped.
        assertEquals(6.0, duration(done(a, "混合成功", "audio_hb3_\\d+\\.mp3")), 0.1);
    }

    @Test
    public void closingAnEditorOrTheAudioListReleasesItsPlayer() throws Exception {
        Intent cut = new Intent(App.getContext(), CutterAudioActivity.class).putExtra("model", tone("t.mp3", 2));
        // Starting playback leaves the cutter's player in use when the screen is torn down.
        ActivityController<CutterAudioActivity> cutter = Robolectric.buildActivity(CutterAudioActivity.class, cut).setup();
        cutter.get().findViewById(R.id.ib_play).performClick();
        idle(0);
        Intent join = new Intent(App.getContext(), JointActivity.class)
                .putExtra("videoPath1", tone("a.mp3", 2)).putExtra("videoPath2", tone("b.mp3", 2));
        ActivityController<JointActivity> joint = Robolectric.buildActivity(JointActivity.class, join).setup();
        click(joint.get(), R.id.ib_play);
        ActivityController<LocalAudioActivity> list = Robolectric.buildActivity(LocalAudioActivity.class).setup();
        for (ActivityController<? extends Activity> c : java.util.List.of(cutter, joint, list)) {
            // Each screen keeps its player in a private field named mMediaPlayer, read here by
            // reflection.
            java.lang.reflect.Field f = c.get().getClass().getDeclaredField("mMediaPlayer");
            f.setAccessible(true);
            ShadowMediaPlayer player = shadowOf((MediaPlayer) f.get(c.get()));
            // a released player throws, as on a device, if anything still polls it
            player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            // pause, stop and destroy run as when the user leaves. The 200 ms idle lets any posted
            // progress poll run, and that poll would throw on a released player.
            c.pause().stop().destroy();
            idle(200);
            // END is the player's state after release.
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    // ---- helpers ----

    private MediaModel tone(String name, int seconds) {
        // A 440 Hz sine of the given length, whose model duration matches it.
        return model(media(name, "-f", "lavfi", "-i", "sine=f=440:d=" + seconds), seconds);
    }

    private File media(String name, String... args) {
        File f = new File(tmp.getRoot(), name);
        // -loglevel error keeps ffmpeg's log to errors; the output path is appended last.
        java.util.List<String> cmd = new java.util.ArrayList<>(java.util.List.of("ffmpeg", "-loglevel", "error"));
        cmd.addAll(java.util.List.of(args));
        cmd.add(f.getPath());
        Support.run(cmd.toArray(new String[0]));
        return f;
    }

    private static MediaModel model(File f, int seconds) {
        MediaModel m = new MediaModel();
        m.setPath(f.getPath());
        m.setName(f.getName());
        m.setDuration(seconds * 1000L);
        // Registers the duration for this path, so the shadowed MediaPlayer can load the file and
        // reports that length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return m;
    }

    private static <T extends Activity> T open(Class<T> c, Object... extras) {
        Intent i = new Intent(App.getContext(), c);
        // Extras come in name and model pairs, and every value is cast to MediaModel.
        for (int k = 0; k < extras.length; k += 2) i.putExtra((String) extras[k], (MediaModel) extras[k + 1]);
        // setup runs create, start and resume; idle then runs whatever init posted.
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle(0);
        return a;
    }

    private static void drag(View handle, float dx) {
        long t = SystemClock.uptimeMillis();
        // ACTION_DOWN at x 0 and then a move to x dx, with no ACTION_UP, so the handle sees a drag
        // of dx px.
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 1, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, dx, 1, 0));
    }

    private static void click(Activity a, int id) {
        // performClick returns false when the view has no click listener, which fails the test.
        assertTrue(a.findViewById(id).performClick());
    }

    private static String label(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms, then runs every task that is due.
        if (ms > 0) shadowOf(Looper.getMainLooper()).idleFor(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(String text) {
        // Polls the latest toast text until it matches or 60 000 ms have passed.
        Support.until(60_000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the job's toast, checks My works opened, returns the one output matching name. */
    private static File done(Activity a, String toast, String name) {
        waitForToast(toast);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LocalAudioActivity.class.getName(), next.getComponent().getClassName());
        // The works list is expected to open with type 2.
        assertEquals(2, next.getIntExtra("type", 0));
        File[] out = outputs(name);
        // Exactly one match is required, so a job that wrote twice or not at all fails.
        assertEquals(1, out.length);
        return out[0];
    }

    private static File[] outputs(String regex) {
        // Outputs are looked for in the app's audio folder; listFiles gives null when that folder
        // is missing, and this turns it into an empty array.
        File[] files = new File(App.getContext().getAudioPath()).listFiles(f -> f.getName().matches(regex));
        return files == null ? new File[0] : files;
    }

    private static double duration(File f) {
        // ffprobe prints the container duration in seconds as text, such as 2.000000.
        return Double.parseDouble(Support.run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", f.getPath()).trim());
    }

    private static double meanDb(File f) {
        // volumedetect logs the mean level, and the regex captures its signed decimal, so
        // "mean_volume: -20.5 dB" gives -20.5.
        Matcher m = Pattern.compile("mean_volume: (-?[\\d.]+) dB").matcher(
                Support.run("ffmpeg", "-hide_banner", "-i", f.getPath(), "-af", "volumedetect", "-f", "null", "-"));
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }
}
