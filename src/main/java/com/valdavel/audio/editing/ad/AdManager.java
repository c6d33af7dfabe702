/*
 * Keeps one shared AdManager that loads and shows full-screen video ads. Callers set the activity
 * and the close callback, then call loadFullVideoAd. With show true, a preloaded ad is shown, or
 * else a new one is loaded and shown; when it closes, or when the load fails, close runs the
 * callback once. With show false, the loaded ad is parked in loadedAd for the next show.
 */
package com.valdavel.audio.editing.ad;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

/**
 * Full-screen video ads: loads one for the current activity and, when asked to, shows it; the
 * close callback runs once the ad is closed or none could be had.
 */
public class AdManager {
    private static AdManager instance;
    private Activity activity;
    private Runnable closeCallback;
    private TTFullScreenVideoAd loadedAd;

    /**
     * Created on first use and kept for the process, so activity and closeCallback persist between
     * calls until they are replaced.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * The activity is held until the next setActivity; it is used both to create the ad loader and
     * to show the ad.
     */
    public AdManager setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public AdManager setCloseCallback(Runnable closeCallback) {
        this.closeCallback = closeCallback;
        return this;
    }

    /**
     * Loads a video ad; with show true it is shown at once (a preloaded one first), otherwise it
     * is kept for the next show.
     */
    public void loadFullVideoAd(boolean show) {
        // A preloaded ad skips the network load entirely.
        if (show && loadedAd != null) {
            showAd(loadedAd);
            return;
        }
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(AdConfig.getVideoCodeId())
                .build();
        TTAdManagerHolder.get().createAdNative(activity).loadFullScreenVideoAd(slot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Only a request meant to show an ad reports back, so a failed preload leaves the
                // callback in place for a later show.
                if (show) {
                    close();
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if (show) {
                    showAd(ad);
                } else {
                    // A later preload replaces an unshown one.
                    loadedAd = ad;
                }
            }

            @Override
            public void onFullScreenVideoCached() {
            }
        });
    }

    private void showAd(TTFullScreenVideoAd ad) {
        // Cleared before showing, so the same ad object is never shown twice.
        loadedAd = null;
        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdVideoBarClick() {
            }

            @Override
            public void onAdClose() {
                // This time feeds the delay check in AdActivity.showVideoAd: with WatchVideoDelay
                // at 60 000 ms, the next video is skipped until a minute has passed.
                AdActivity.lastWatchVideo = System.currentTimeMillis();
                close();
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onSkippedVideo() {
            }
        });
        ad.showFullScreenVideoAd(activity);
    }

    private void close() {
        // The callback is taken and cleared before it runs, so a second close does nothing, and a
        // callback that sets a new one does not have it wiped.
        Runnable callback = closeCallback;
        closeCallback = null;
        if (callback != null) {
            callback.run();
        }
    }
}
