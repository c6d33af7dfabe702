/*
 * Tests the launcher start path against a local ConfigServer, which serves a JSON file copied to a
 * temp file for each test. setUp turns ads on and points RxHttp at the server's port; tearDown
 * stops the server and deletes the file. launch builds LauncherActivity with the launcher intent
 * and polls until MainActivity is started. serve rewrites the data file so the next launch
 * receives a chosen config. The asserts then read the static fields that AdConfig and AdActivity
 * were left with.
 */
package com.valdavel.audio.editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.valdavel.audio.editing.activity.LauncherActivity;
import com.valdavel.audio.editing.activity.MainActivity;
import com.valdavel.audio.editing.ad.AdActivity;
import com.valdavel.audio.editing.ad.AdConfig;

import configserver.ConfigServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import rxhttp.wrapper.param.RxHttp;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
    private ConfigServer server;
    private File data;

    @Before
    public void setUp() throws Exception {
        AdConfig.adDisable = false;
        AdConfig.vacation = 0;
        AdActivity.WatchVideoDelay = 60_000;
        // Working on a temp copy lets serve overwrite the data without touching the checked-in
        // stub file.
        data = File.createTempFile("configs", ".json");
        Files.copy(new File("stubs/configserver/configs.json").toPath(), data.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Port 0 lets the server choose a free port, which is then read back through port().
        server = ConfigServer.start(0, data);
        RxHttp.setDomain("http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void tearDown() {
        server.stop();
        data.delete();
    }

    /** Launches as the launcher icon does and returns the screen it opens next. */
    private static Intent launch() throws InterruptedException {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Each loop turn idles 100 ms of looper time and then sleeps 20 ms of real time, so the
        // network threads get time to answer; the loop ends at the first started activity or after
        // 30 s.
        long deadline = System.currentTimeMillis() + 30_000;
        Intent next;
        while ((next = shadowOf(launcher).getNextStartedActivity()) == null
                && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNotNull("no screen after the launcher", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Builds a single JSON object keyed by key, with closeAd and vacation written as numbers and
     * the rest as strings. For example, serve("app2", 0, "1.3", ...) writes
     * {"app2":{"closeAd":0,"vacation":1,"obj":{"appName":"app2","huawei":"1.3",...}}}. appName is
     * always "app2".
     */
    private void serve(String key, int closeAd, String huawei, String status, String meizu, int vacation,
                       String baidu) throws Exception {
        Files.writeString(data.toPath(), String.format("{\"%s\":{\"closeAd\":%d,\"vacation\":%d,\"obj\":{"
                + "\"appName\":\"app2\",\"huawei\":\"%s\",\"vivo\":\"v\",\"xiaomi\":\"x\",\"oppo\":\"o\","
                + "\"three\":\"t\",\"status\":\"%s\",\"meizu\":\"%s\",\"baidu\":\"%s\"}}}",
                key, closeAd, vacation, huawei, status, meizu, baidu));
    }

    @Test
    public void firstStartStoresTheServedIdsAndOpensMain() throws Exception {
        // The expected ids and the 120 000 ms delay come from the unmodified
        // stubs/configserver/configs.json.
        launch();
        assertEquals("audio_editing_app", AdConfig.getAdAppId());
        assertEquals("887000001", AdConfig.getSplashCodeId());
        assertEquals("945000001", AdConfig.getVideoCodeId());
        assertEquals("945000002", AdConfig.getDialogCodeId());
        assertEquals("945000003", AdConfig.getBannerCodeId());
        assertEquals("945000004", AdConfig.getBannerCodeId_600x150());
        assertEquals(false, AdConfig.adDisable);
        assertEquals(120_000, AdActivity.WatchVideoDelay);
    }

    @Test
    public void serverDownTriesThreeTimesThenOpensMainWithAdsOff() throws Exception {
        server.stop();
        // Binding a socket to port 0 and closing it at the end of the try block leaves a port with
        // nothing listening, so every request is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            RxHttp.setDomain("http://127.0.0.1:" + free.getLocalPort() + "/");
        }
        launch();
        // Three attempts show up as three POST lines logged under the RxHttp tag.
        assertEquals(3, ShadowLog.getLogsForTag("RxHttp").stream().filter(l -> l.msg.startsWith("POST")).count());
        assertEquals(true, AdConfig.adDisable);
        // When no answer arrives, the app id ends up as "1" and ads are off.
        assertEquals("1", AdConfig.getAdAppId());
    }

    @Test
    public void closeAdChannelEntryStatusAndMeizuDecideAdsAndVacation() throws Exception {
        // closeAd, huawei (the channel's entry and the splash id), status, meizu, vacation, baidu
        //   -> adDisable, vacation, WatchVideoDelay (a bad baidu keeps the old delay)
        Object[][] rows = {
                {1, "887", "1", "0", 0, "2", true, 0, 120_000L},
                {0, "887", "1", "0", 1, "x", false, 1, 120_000L},
                {-1, "1.3", "0", "0", 1, "3", true, 0, 180_000L},
                {-1, "887", "0", "2", 0, "3", false, 2, 180_000L},
                {0, "887", "0", "1", 0, "3", false, 1, 180_000L},
        };
        // Each row first clears the "ad_config" preferences, so ids stored by the previous row's
        // launch do not carry into this one. For example, the first row has closeAd 1 and expects
        // ads off, vacation 0 and a delay of 120 000 ms.
        for (Object[] r : rows) {
            RuntimeEnvironment.getApplication().getSharedPreferences("ad_config", Context.MODE_PRIVATE)
                    .edit().clear().commit();
            serve("com.valdavel.audio.editing", (int) r[0], (String) r[1], (String) r[2], (String) r[3], (int) r[4],
                    (String) r[5]);
            launch();
            // The row's contents become the assertion message, so a failure names the row that
            // broke.
            String row = java.util.Arrays.toString(r);
            assertEquals(row, "app2", AdConfig.getAdAppId());
            assertEquals(row, r[6], AdConfig.adDisable);
            assertEquals(row, r[7], AdConfig.vacation);
            assertEquals(row, r[8], AdActivity.WatchVideoDelay);
        }
    }

    @Test
    public void laterStartAsksForTheStoredAppName() throws Exception {
        // A stored app id makes this a later start, and the server entry is keyed by "app2"
        // instead of the package name.
        AdConfig.setAdAppId("app2");
        AdConfig.setSplashCodeId("887000001");
        // Only the later-start query turns ads off for status "0" with a "1.3" entry.
        serve("app2", 0, "1.3", "0", "0", 1, "4");
        launch();
        assertEquals(true, AdConfig.adDisable);
        assertEquals(0, AdConfig.vacation);
        // Across these tests the expected delay is the served baidu value times 60 000 ms; here
        // "4" gives 240 000.
        assertEquals(240_000L, AdActivity.WatchVideoDelay);
        // The stored splash id is kept even though the served huawei entry is "1.3".
        assertEquals("887000001", AdConfig.getSplashCodeId());
    }
}
