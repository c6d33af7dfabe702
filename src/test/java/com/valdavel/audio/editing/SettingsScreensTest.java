/*
 * Tests the settings screens: MineActivity rows open FeedbackActivity and PrivacyActivity with a
 * type extra, and each screen's back control finishes it. FeedbackActivity confirms a submission
 * in a dialog, clears its input and closes. The click helper idles the main looper after every
 * click and returns the next started intent. In the privacy test, RecordingWebView replaces the
 * WebView shadow so every evaluated script is kept. The kept scripts are then matched against the
 * functions defined in each asset page.
 */
package com.valdavel.audio.editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdavel.audio.editing.activity.*;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /** Keeps every script evaluated (ShadowWebView keeps only the last). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so it is shared across all WebView instances; the test clears it before each
         * page.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Calling super keeps ShadowWebView's own record of the last script as well.
            super.evaluateJavascript(script, callback);
        }
    }

    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's debouncing re-enables clicks on the looper
        return shadowOf(a).getNextStartedActivity();
    }

    private static boolean shows(View v, String text) {
        // Compares the full text exactly and searches depth first; unlike the helper in
        // MediaListsTest, it also matches views that are not shown.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static String title(Activity a, int id) {
        return ((QMUITopBarLayout) a.findViewById(id)).getTopBar().getTitle().toString();
    }

    @Test
    public void mineRowsOpenTheirPagesAndBackCloses() {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertEquals(FeedbackActivity.class.getName(), click(mine, R.id.feedback).getComponent().getClassName());
        Intent privacy = click(mine, R.id.layoutPrivacy);
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        // layoutPrivacy sends type 0 and policy sends type 1, both to PrivacyActivity.
        assertEquals(0, privacy.getIntExtra("type", -1));
        assertEquals(1, click(mine, R.id.policy).getIntExtra("type", -1));
        click(mine, R.id.back);
        assertTrue(mine.isFinishing());
    }

    @Test
    public void feedbackSubmitTipsClearsAndClosesAndBackCloses() {
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = f.findViewById(R.id.etContent);
        content.setText("很好用");
        click(f, R.id.btnSubmit);
        // Submitting shows the success dialog, empties the input and finishes the screen, all
        // within the click.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提交成功"));
        assertEquals("", content.getText().toString());
        assertTrue(f.isFinishing());

        FeedbackActivity g = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        click(g, R.id.back);
        assertTrue(g.isFinishing());
    }

    @Test
    @Config(shadows = RecordingWebView.class)
    public void privacyPagesLoadByTypeAndFillTheirPlaceholdersOnceLoaded() throws Exception {
        // Each row's index is the type extra: 0 loads privacy_policy.html, 1 loads
        // user_agreement.html and 2 loads vip.html, each with its own title.
        String[][] pages = {{"隐私政策", "privacy_policy.html"}, {"用户协议", "user_agreement.html"}, {"购买须知", "vip.html"}};
        for (int type = 0; type < pages.length; type++) {
            PrivacyActivity p = Robolectric.buildActivity(PrivacyActivity.class,
                    new Intent().putExtra("type", type)).setup().get();
            assertEquals(pages[type][0], title(p, R.id.topBar));
            WebView web = p.findViewById(R.id.webView);
            assertEquals("file:///android_asset/" + pages[type][1], shadowOf(web).getLastLoadedUrl());

            RecordingWebView.scripts.clear();
            // onPageFinished is called by hand with the last loaded URL, which triggers the
            // scripts that fill the page.
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            // Exactly three scripts, in this order; the company and app names come from string
            // resources.
            assertEquals(Arrays.asList("setCompany('" + p.getString(R.string.companyname) + "')",
                    "textModify('" + p.getString(R.string.app_name) + "')",
                    "setQQ('contact@mail.example')"), RecordingWebView.scripts);
            String page;
            try (InputStream in = p.getAssets().open(pages[type][1])) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Takes the text before '(' as the function name; for example, setCompany must appear
            // in the page as "function setCompany(".
            for (String s : RecordingWebView.scripts)
                assertTrue(s, page.contains("function " + s.substring(0, s.indexOf('(')) + "("));

            // The top bar's left back item closes the page.
            click(p, R.id.qmui_topbar_item_left_back);
            assertTrue(p.isFinishing());
        }
    }

    @Test
    public void aboutShowsTitleVersionAndBackCloses() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("关于我们", title(a, R.id.topbar));
        // The version label is expected to read V1.3.
        assertEquals("V1.3", ((TextView) a.findViewById(R.id.version)).getText().toString());
        click(a, R.id.topbar_right_btn);
        assertTrue(a.isFinishing());
    }
}
