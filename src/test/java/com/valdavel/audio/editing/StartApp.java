/*
 * Launches the app as the launcher would. It starts ConfigServer on
 * stubs/configserver/configs.json, points RxHttp at it and resolves the launcher activity. It then
 * follows each activity the current screen starts until a MainActivity is up, and draws that
 * window into target/MainActivity.png. Screens are built one after another by open and none of
 * them is destroyed.
 */
package com.valdavel.audio.editing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valdavel.audio.editing.activity.MainActivity;

import configserver.ConfigServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import rxhttp.wrapper.param.RxHttp;

/**
 * Starts the app (README "Start the app"). Its name is outside Surefire's default test patterns,
 * so only -Dtest=StartApp runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 is passed, and the port the server then reports is the one written into the
        // RxHttp domain.
        ConfigServer server = ConfigServer.start(0, new File("stubs/configserver/configs.json"));
        RxHttp.setDomain("http://127.0.0.1:" + server.port() + "/");
        System.out.println("Config server: " + RxHttp.getDomain() + " (stubs/configserver/configs.json)");
        System.out.println("Screen: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher activity's class comes from the package manager's resolution of
        // MAIN/LAUNCHER within this package.
        intent.setClassName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ActivityController<?> screen = open(intent);
        long deadline = System.currentTimeMillis() + 60_000;
        // Each pass moves the looper 100 ms. When no new activity was started, it also sleeps 20
        // ms of real time so work off the main thread can progress. It fails after 60 s.
        while (!(screen.get() instanceof MainActivity)) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("MainActivity not reached");
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(screen.get()).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
            else screen = open(next);
        }
        // One more second of looper time lets work posted after MainActivity starts run before the
        // capture.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View decor = screen.get().getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size; GraphicsMode NATIVE is what makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/MainActivity.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
        server.stop();
    }

    private static ActivityController<?> open(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        System.out.println("Screen: " + name);
        // The intent goes to buildActivity so the new screen sees its extras, and setup runs it
        // through create, start and resume.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
    }
}
