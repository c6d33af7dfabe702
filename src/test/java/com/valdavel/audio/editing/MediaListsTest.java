/*
 * Tests the local-audio list, the my-works list, audio selection and the media picker against real
 * files. The files are indexed through MediaProviderStandIn, registered under the MediaStore
 * authority, and ShadowMediaPlayer is told each file's duration. setUp keeps ads off. The helpers
 * wait for a RecyclerView's adapter to fill, then lay it out at 1080x1920 so view holders exist,
 * and read rows, icons, toasts and dialog texts. Permissions are either granted on the application
 * shadow before a screen opens, or denied by feeding denials straight into
 * onRequestPermissionsResult.
 */
package com.valdavel.audio.editing;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valdavel.audio.editing.activity.*;
import com.valdavel.audio.editing.ad.AdConfig;
import com.valdavel.audio.editing.entity.MediaModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import mediastore.MediaProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class MediaListsTest {
    /**
     * One timestamp per test instance, so the ages given to media are all relative to the same
     * moment and the newest-first order is fixed.
     */
    private final long now = System.currentTimeMillis();
    private File dir;

    @Before
    public void setUp() {
        AdConfig.adDisable = true;
        // Registering the provider class under MediaStore.AUTHORITY routes the screens' media
        // queries to it.
        Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
        dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
    }

    /** A real file, modified ageS seconds ago, indexed as audio (0), video (2) or picture (1). */
    private File media(File in, String name, long ms, int ageS, int kind) throws Exception {
        // Writes 64 zero bytes and backdates the file by ageS seconds (ageS 30 gives now minus 30
        // 000 ms). Any kind other than 0 or 2 is indexed as an image. The duration is also given
        // to ShadowMediaPlayer so playback of that path can prepare.
        File f = new File(in, name);
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[64]); }
        f.setLastModified(now - ageS * 1000L);
        android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        if (kind == 0) MediaProviderStandIn.addAudio(cr, f, ms, "audio/mpeg");
        else if (kind == 2) MediaProviderStandIn.addVideo(cr, f, ms, "video/mp4", 320, 240);
        else MediaProviderStandIn.addImage(cr, f, "image/png", 32, 32);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        return f;
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
    }

    private static RecyclerView list(Activity a, int id) throws InterruptedException {
        RecyclerView rv = a.findViewById(id);
        // Waits up to 10 s for the first rows. Without the measure and layout that follow, no view
        // holders would be bound and row() would find none.
        Support.until(10_000, () -> rv.getAdapter().getItemCount() > 0);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static View row(RecyclerView rv, int pos, int id) {
        // Idling first lets changes that clicks posted to the looper be bound before the row is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View item = rv.findViewHolderForAdapterPosition(pos).itemView;
        return id == 0 ? item : item.findViewById(id);
    }

    private static int icon(RecyclerView rv, int pos, int id) {
        // Returns the resource id the drawable was created from, so icons can be compared with
        // R.mipmap ids.
        return shadowOf(((ImageView) row(rv, pos, id)).getDrawable()).getCreatedFromResId();
    }

    /** The shown view (of an activity or the latest dialog) whose text is the given text. */
    private static TextView text(View root, String s) {
        // Searches depth first and returns the first match; views that are not shown are skipped,
        // so a prompt that has been hidden yields null.
        if (root instanceof TextView && s.contentEquals(((TextView) root).getText()) && root.isShown()) return (TextView) root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            TextView t = text(((ViewGroup) root).getChildAt(i), s);
            if (t != null) return t;
        }
        return null;
    }

    private static TextView inDialog(String s) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or the latest one is no longer showing.
        return d != null && d.isShowing() ? text(d.getWindow().getDecorView(), s) : null;
    }

    private static String path(Intent i) {
        return i.<MediaModel>getParcelableExtra("model").getPath();
    }

    private static <T extends Activity> T open(Class<T> c, String key, int value) {
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra(key, value)).setup().get();
    }

    @Test
    public void localAudioListsNewestFirstPlaysOneRowAndOpensTextRecordOrDialog() throws Exception {
        // Durations are 2000, 180001 and 999 ms, with ages of 30, 10 and 5 s. The asserts expect
        // the 999 ms file to be left out, and long.mp3 (10 s old) to be listed before older.mp3
        // (30 s old).
        File older = media(dir, "older.mp3", 2000, 30, 0);
        File longer = media(dir, "long.mp3", 180001, 10, 0);
        media(dir, "short.mp3", 999, 5, 0);
        grant();
        LocalAudioActivity a = open(LocalAudioActivity.class, "type", 1);
        RecyclerView rv = list(a, R.id.recycler_audio);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("long.mp3", ((TextView) row(rv, 0, R.id.tv_item1)).getText());
        assertEquals("older.mp3", ((TextView) row(rv, 1, R.id.tv_item1)).getText());
        assertEquals(View.GONE, a.findViewById(R.id.layout_empty).getVisibility());

        // Starting row 1 returns row 0 to the play icon, so only one row plays at a time; a second
        // click on the playing row stops it.
        row(rv, 0, R.id.iv_item).performClick();
        assertEquals(R.mipmap.ic_pause, icon(rv, 0, R.id.iv_item));
        row(rv, 1, R.id.iv_item).performClick();
        assertEquals(R.mipmap.ic_play, icon(rv, 0, R.id.iv_item));
        assertEquals(R.mipmap.ic_pause, icon(rv, 1, R.id.iv_item));
        row(rv, 1, R.id.iv_item).performClick();
        assertEquals(R.mipmap.ic_play, icon(rv, 1, R.id.iv_item));

        ShadowActivity sa = shadowOf(a);
        row(rv, 1, R.id.tv_item3).performClick();
        Intent toText = sa.getNextStartedActivity();
        assertEquals(ToTextActivity.class.getName(), toText.getComponent().getClassName());
        assertEquals(older.getPath(), path(toText));
        // long.mp3 is 180001 ms, 1 ms past three minutes, so no screen starts, a dialog appears
        // instead, and the file is left in place.
        row(rv, 0, R.id.tv_item3).performClick();
        assertNull(sa.getNextStartedActivity());
        assertNotNull(inDialog("非常抱歉，暂时只支持3分钟以内的音频转文字！"));
        assertTrue(longer.exists());

        a.findViewById(R.id.top_bar_right_image).performClick();
        assertEquals(SoundRecordActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myWorksListsOnlyTheAppAudioFolder() throws Exception {
        // The works screen (type 2) reads only the app's audio path, so other.mp3 in Downloads
        // must not appear, and this screen has no record button.
        File works = new File(App.getContext().getAudioPath());
        File w1 = media(works, "w1.wav", 1500, 20, 0);
        File w2 = media(works, "w2.wav", 1500, 10, 0);
        media(dir, "other.mp3", 5000, 5, 0);
        grant();
        LocalAudioActivity a = open(LocalAudioActivity.class, "type", 2);
        RecyclerView rv = list(a, R.id.recycler_audio);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(w2.getName(), ((TextView) row(rv, 0, R.id.tv_item1)).getText());
        assertEquals(w1.getName(), ((TextView) row(rv, 1, R.id.tv_item1)).getText());
        assertNull(a.findViewById(R.id.top_bar_right_image));
    }

    @Test
    public void localAudioDeniedToastsAndGrantedWithoutAudioShowsEmpty() throws Exception {
        media(dir, "a.mp3", 2000, 5, 0);
        LocalAudioActivity a = open(LocalAudioActivity.class, "type", 1);
        // Answers the screen's own permission request with a denial for both permissions.
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法访问本地存储！", ShadowToast.getTextOfLatestToast());

        grant();
        LocalAudioActivity empty = open(LocalAudioActivity.class, "type", 2);
        View none = empty.findViewById(R.id.layout_empty);
        // With permission granted and nothing listed, the empty layout is expected to become
        // visible within 10 s.
        Support.until(10_000, () -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void selectAudioChecksOneRowAndNextOpensTheEditorOfItsFlag() throws Exception {
        media(dir, "a.mp3", 2000, 20, 0);
        File b = media(dir, "b.mp3", 3000, 10, 0);
        grant();
        SelectAudioActivity a = open(SelectAudioActivity.class, "flag", 4);
        RecyclerView rv = list(a, R.id.recycler_audio);
        assertEquals(2, rv.getAdapter().getItemCount());
        View next = a.findViewById(R.id.top_bar_right_text);
        // Clicking the same row twice unchecks it, so Next then has nothing checked, shows a toast
        // and keeps the screen open.
        row(rv, 0, 0).performClick();
        assertEquals(R.mipmap.ic_picker_audio_check_f, icon(rv, 0, R.id.rb_item));
        row(rv, 0, 0).performClick();
        assertEquals(R.mipmap.ic_picker_audio_check, icon(rv, 0, R.id.rb_item));
        next.performClick();
        assertEquals("请选择音频！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // b.mp3 is newer, so it is row 0. Checking it after row 1 unchecks row 1, leaving a single
        // checked file for flag 4's CutterAudioActivity.
        row(rv, 1, 0).performClick();
        row(rv, 0, 0).performClick();
        assertEquals(R.mipmap.ic_picker_audio_check, icon(rv, 1, R.id.rb_item));
        next.performClick();
        Intent editor = shadowOf(a).getNextStartedActivity();
        assertEquals(CutterAudioActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(b.getPath(), path(editor));
        assertTrue(a.isFinishing());
    }

    @Test
    public void pickerShowsVideosKeepsMinAndMaxAndReturnsTheCheckedListToTheCaller() throws Exception {
        // Creates v1, v2 and v3 with durations of 65 000, 130 000 and 195 000 ms and ages of 10,
        // 20 and 30 s, so v1 is the newest; its 65 000 ms shows as 00:01:05.
        for (int i = 1; i <= 3; i++) media(dir, "v" + i + ".mp4", 65000 * i, 10 * i, 2);
        grant();
        ComponentActivity host = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        List<MediaModel> got = new ArrayList<>();
        // Requires exactly 2 videos; the checked list is collected in got through the callback
        // registered here.
        PickerMediaActivity.show(host, PickerMediaActivity.typeVideo, 2, 2, got::addAll);
        Intent launch = shadowOf(host).getNextStartedActivityForResult().intent;
        PickerMediaActivity p = Robolectric.buildActivity(PickerMediaActivity.class, launch).setup().get();
        RecyclerView rv = list(p, R.id.recycler_picker_media);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("00:01:05", ((TextView) row(rv, 0, R.id.tv_item)).getText());
        View ok = p.findViewById(R.id.top_bar_right_text);

        // With one video checked, OK shows the minimum dialog. Checking a third video shows the
        // maximum dialog, and OK then finishes with v1 and v2.
        row(rv, 0, 0).performClick();
        ok.performClick();
        assertNotNull(inDialog("最少2个视频"));
        assertFalse(p.isFinishing());
        row(rv, 1, 0).performClick();
        row(rv, 2, 0).performClick();
        assertNotNull(inDialog("最多2个视频！"));
        ok.performClick();
        assertTrue(p.isFinishing());
        // Forwarding the picker's result code and intent to the host reaches the callback that
        // show registered; idling lets it run.
        shadowOf(host).receiveResult(launch, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
        assertEquals("v1.mp4", got.get(0).getName());
        assertEquals("v2.mp4", got.get(1).getName());
    }

    @Test
    public void pickerWithoutPermissionOffersSettingsAndLoadsOnTheWayBack() throws Exception {
        // Kind 1 indexes the files as pictures, so the duration passed is 0.
        media(dir, "p1.png", 0, 20, 1);
        media(dir, "p2.png", 0, 10, 1);
        PickerMediaActivity p = open(PickerMediaActivity.class, "type", PickerMediaActivity.typePicture);
        ShadowActivity sp = shadowOf(p);
        ShadowActivity.PermissionsRequest req = sp.getLastRequestedPermission();
        p.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        View root = p.getWindow().getDecorView();
        assertNotNull(text(root, "未授予访问存储权限，无法访问本地图片！"));
        // The authorise button is expected to launch the app details settings page for a result.
        text(root, "去授权").performClick();
        Intent settings = sp.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        grant();
        // Returning from settings, even with RESULT_CANCELED, is expected to load the list once
        // the permissions have been granted.
        sp.receiveResult(settings, Activity.RESULT_CANCELED, null);
        RecyclerView rv = list(p, R.id.recycler_picker_media);
        assertEquals(2, rv.getAdapter().getItemCount());
        // On a picture row the duration label is GONE, and the authorise prompt is no longer
        // shown.
        assertEquals(View.GONE, row(rv, 0, R.id.tv_item).getVisibility());
        assertNull(text(root, "去授权"));
    }
}
