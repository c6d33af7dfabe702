/*
 * Application class that starts the app's libraries, exposes its own instance through a static
 * getter, and builds storage paths. attachBaseContext installs MultiDex before anything else runs.
 * onCreate then stores the instance and initialises permissions, swipe-back, the HTTP client, the
 * LitePal database, the recorder and analytics pre-init, in that order. Each path helper appends a
 * subfolder to a base directory, creates it through FileUtils.createFolder, prints that call's
 * result and returns the path.
 */
package com.valdavel.audio.editing;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import androidx.multidex.MultiDex;

import com.valdavel.audio.editing.ad.AdConfig;
import com.valdavel.audio.editing.util.FileUtils;
import com.valdavel.audio.editing.util.RxHttpManager;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;

import org.litepal.LitePal;

import tech.oom.idealrecorder.IdealRecorder;

public class App extends Application  {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    private static App context;

    /**
     * Returns null until onCreate has stored the instance.
     */
    public static App getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        XXPermissions.setScopedStorage(true);
        QMUISwipeBackActivityManager.init(this);
        RxHttpManager.init(this);
        LitePal.initialize(this);
        IdealRecorder.init(this);
        // Only pre-initialisation happens here; LauncherActivity runs the full analytics init with
        // the same id and channel.
        UMConfigure.preInit(this,AdConfig.UmengId,getString(R.string.channel));
    }

    /**
     *  应用缓存目录
     */
    public String getCachePath(){
        // getExternalCacheDir can return null when shared storage is unavailable, so the internal
        // cache dir is the fallback.
        File file = getExternalCacheDir();
        if (null != file && file.exists()) {
            return file.getAbsolutePath();
        } else {
            return getCacheDir().getAbsolutePath();
        }
    }

    public String getCacheTempPath(){
        String dir = getCachePath()+"/temp";
        FileUtils.createFolder(dir);
        return dir;
    }



    /**
     * A no-argument overload, separate from Context.getDatabasePath(String); it points at a
     * databases folder under the cache path.
     */
    public String getDatabasePath(){
        String dir = getCachePath()+"/databases";
        System.out.println(FileUtils.createFolder(dir));
        return dir;
    }


    public String getImgPath(){
        // Each public media directory gets a subfolder named by the app_name string, e.g.
        // Pictures/<app name>.
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String dir = file.getAbsolutePath() + "/" + getText(R.string.app_name);
        System.out.println(FileUtils.createFolder(dir));
        return dir;
    }


    public String getVideoPath(){
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        String dir = file.getAbsolutePath() + "/" + getText(R.string.app_name);
        System.out.println(FileUtils.createFolder(dir));
        return dir;
    }


    public String getAudioPath(){
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        String dir = file.getAbsolutePath() + "/" + getText(R.string.app_name);
        System.out.println(FileUtils.createFolder(dir));
        return dir;
    }


    public String getDownloadPath(){
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String dir = file.getAbsolutePath() + "/" + getText(R.string.app_name);
        System.out.println(FileUtils.createFolder(dir));
        return dir;
    }
}
