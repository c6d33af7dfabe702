/*
 * Holds the ad settings as static accessors. Each code id getter and setter opens a fresh
 * SharedPreferencesUtils on the "ad_config" store through App's context, so a stored value is read
 * back on later launches. adDisable and vacation live only in static fields for the life of the
 * process. The ids are read each time a slot is built, so a newly stored id applies to the next
 * load.
 */
package com.valdavel.audio.editing.ad;

import com.valdavel.audio.editing.App;
import com.valdavel.audio.editing.util.SharedPreferencesUtils;

/**
 * Ad settings: the code ids fetched from the config server are kept across launches; the on/off
 * switch and the vacation mode are decided again on each start.
 */
public class AdConfig {
    public static final String UmengId = "audio_editing_umeng";

    /** True when no ad is shown in this session. */
    public static boolean adDisable = false;
    public static int vacation = 0;

    /**
     * A new helper is made per call and nothing is cached here, so every read and write goes
     * through the store.
     */
    private static SharedPreferencesUtils preferences() {
        return new SharedPreferencesUtils(App.getContext(), "ad_config");
    }

    public static String getAdAppId() {
        // Returns "1" until an app id has been stored; TTAdManagerHolder.init passes this value to
        // the SDK.
        return preferences().getValue("AdAppId", "1");
    }

    public static void setAdAppId(String value) {
        preferences().putValue("AdAppId", value);
    }

    public static String getSplashCodeId() {
        return preferences().getValue("SplashCodeId", "");
    }

    public static void setSplashCodeId(String value) {
        preferences().putValue("SplashCodeId", value);
    }

    public static String getVideoCodeId() {
        return preferences().getValue("VideoCodeId", "");
    }

    public static void setVideoCodeId(String value) {
        preferences().putValue("VideoCodeId", value);
    }

    public static String getDialogCodeId() {
        return preferences().getValue("DialogCodeId", "");
    }

    public static void setDialogCodeId(String value) {
        preferences().putValue("DialogCodeId", value);
    }

    public static String getBannerCodeId() {
        return preferences().getValue("BannerCodeId", "");
    }

    public static void setBannerCodeId(String value) {
        preferences().putValue("BannerCodeId", value);
    }

    public static String getBannerCodeId_600x150() {
        return preferences().getValue("BannerCodeId_600x150", "");
    }

    public static void setBannerCodeId_600x150(String value) {
        preferences().putValue("BannerCodeId_600x150", value);
    }
}
