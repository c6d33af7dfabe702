/*
 * Robolectric tests that click the buttons on MainActivity's home screen and check which screen
 * each one opens and with which int extra. resetAds puts the static ad fields into a known state
 * before each test, turning ads off. One test turns them back on. click and pick read the next
 * started intent from the activity's shadow. pick answers a picker launch with MediaModel objects
 * built from plain names, so routes that go through the picker are checked through to the screen
 * that receives the media.
 */
package com.valdavel.audio.editing;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdavel.audio.editing.activity.*;
import com.valdavel.audio.editing.ad.AdActivity;
import com.valdavel.audio.editing.ad.AdConfig;
import com.valdavel.audio.editing.entity.MediaModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeRoutesTest {

    /**
     * Ad settings live in static fields that survive from one test to the next in the same JVM, so
     * they are reset here; the third test relies on this to undo its adDisable = false.
     */
    @Before
    public void resetAds() {
        AdConfig.adDisable = true;
        AdActivity.lastWatchVideo = 0;
        AdActivity.onlyOneVideo = true;
        AdActivity.WatchVideoDelay = 60_000;
    }

    /**
     * The click runs synchronously, so the returned intent is whatever started during it, or null
     * when nothing started.
     */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * A null key skips the extra check, and value is then ignored. The default of -1 makes a
     * missing extra fail unless -1 is expected. The intent is returned so calls can be chained.
     */
    private static Intent opens(Intent i, Class<?> c, String key, int value) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        if (key != null) assertEquals(value, i.getIntExtra(key, -1));
        return i;
    }

    /** Checks the picker's type/min/max, answers it with the named models, returns what opened next. */
    private static Intent pick(Activity a, Intent picker, int type, int count, String... names) {
        opens(picker, PickerMediaActivity.class, "type", type);
        assertEquals(count, picker.getIntExtra("min", -1));
        assertEquals(count, picker.getIntExtra("max", -1));
        // Each name becomes a model with path "/sdcard/" plus the name and a 3000 ms duration; for
        // example, "a.mp3" becomes /sdcard/a.mp3.
        ArrayList<MediaModel> list = new ArrayList<>();
        for (String n : names) {
            MediaModel m = new MediaModel();
            m.setName(n);
            m.setPath("/sdcard/" + n);
            m.setDuration(3000);
            list.add(m);
        }
        // Delivering the result through the shadow runs the result callback the activity
        // registered, and that callback is what starts the next screen; the list travels under the
        // "pickerMedia" key.
        shadowOf(a).receiveResult(picker, RESULT_OK, new Intent().putExtra("pickerMedia", list));
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * A missing key yields null here, and the cast call then throws, which fails the test.
     */
    private static String name(Intent i, String key) {
        return ((MediaModel) i.getParcelableExtra(key)).getName();
    }

    @Test
    public void directRoutesOpenWithinTheClickWhenAdsAreOff() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No looper idling: with ads off showVideoAd ends in adCloseCallBack at once.
        opens(click(main, R.id.qib_cj), SelectAudioActivity.class, "flag", 4);
        opens(click(main, R.id.qib_bs), SelectAudioActivity.class, "flag", 3);
        opens(click(main, R.id.qib_yl), SelectAudioActivity.class, "flag", 2);
        opens(click(main, R.id.qib_bdsp), LocalAudioActivity.class, "type", 1);
        opens(click(main, R.id.qib_wdzp), LocalAudioActivity.class, "type", 2);
        opens(click(main, R.id.iv_seting), MineActivity.class, null, 0);
    }

    @Test
    public void pickerRoutesHandTheCheckedMediaToTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Joining (qib_pj) and mixing (qib_hy) both ask the picker for type 3 with exactly 2
        // items; extraction (qib_tq) asks for type 2 with exactly 1.
        Intent joint = opens(pick(main, click(main, R.id.qib_pj), 3, 2, "a.mp3", "b.mp3"), JointActivity.class, null, 0);
        Intent mix = opens(pick(main, click(main, R.id.qib_hy), 3, 2, "c.mp3", "d.mp3"), HunhActivity.class, null, 0);
        assertEquals(Arrays.asList("c.mp3", "d.mp3"), Arrays.asList(name(mix, "videoPath1"), name(mix, "videoPath2")));
        Intent extract = opens(pick(main, click(main, R.id.qib_tq), 2, 1, "v.mp4"), VideoToAudioActivity.class, null, 0);
        assertEquals("v.mp4", name(extract, "videoPath"));

        // The intent produced by the picker route is fed into a real JointActivity, so the labels
        // show what it read from those extras.
        JointActivity j = Robolectric.buildActivity(JointActivity.class, joint).setup().get();
        assertEquals("a.mp3", ((TextView) j.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("b.mp3", ((TextView) j.findViewById(R.id.tv_name2)).getText().toString());
        // Re-picking from a click inside the started JointActivity registers and delivers too.
        assertNull(pick(j, click(j, R.id.tv_add1), 3, 1, "e.mp3"));
        // The re-pick starts no new screen (null above) and instead replaces the first label with
        // the new name.
        assertEquals("e.mp3", ((TextView) j.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void withAdsOnTheNoAdAnswerOrTheWaitingDelayStillOpensTheScreen() {
        AdConfig.adDisable = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With ads on, the click starts nothing synchronously; idling the main looper lets the
        // no-ad answer or the delay run and start the screen.
        assertNull(click(main, R.id.qib_bs));
        shadowOf(Looper.getMainLooper()).idle();
        opens(shadowOf(main).getNextStartedActivity(), SelectAudioActivity.class, "flag", 3);
        // Neither banner container gains a child view here.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.bannerView)).getChildCount());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.bannerView2)).getChildCount());

        // Marking a video as just watched puts the next click inside the 60 000 ms
        // WatchVideoDelay, and in that case the screen opens within the click itself.
        AdActivity.lastWatchVideo = System.currentTimeMillis();
        opens(click(main, R.id.qib_yl), SelectAudioActivity.class, "flag", 2);
    }
}
