/*
 * Wraps the ad SDK. init configures it with the app id from AdConfig and the app name resource,
 * and get returns the SDK's manager, from which ad loaders are created.
 */
package com.valdavel.audio.editing.ad;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.valdavel.audio.editing.App;
import com.valdavel.audio.editing.R;

/**
 * Starts the ad SDK with the stored app id and hands out its manager.
 */
public class TTAdManagerHolder {

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    /**
     * The app id is read at call time, so a fetched id must be stored with AdConfig.setAdAppId
     * before this runs.
     */
    public static void init(TTAdSdk.InitCallback callback) {
        App app = App.getContext();
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(AdConfig.getAdAppId())
                .appName(app.getString(R.string.app_name))
                .build();
        TTAdSdk.init(app, config, callback);
    }
}
