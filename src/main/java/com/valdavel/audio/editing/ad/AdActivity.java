package com.valdavel.audio.editing.ad;

import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.valdavel.audio.editing.base.BaseActivity;

import android.view.View;

import java.util.List;

/**
 * Screens that may show ads: a video ad before a feature opens, and two banners.
 */
public abstract class AdActivity extends BaseActivity {
    /** When the last video ad was closed, in ms since the epoch; 0 for none yet. */
    public static long lastWatchVideo = 0;
    /** With one video watched, the next waits WatchVideoDelay. */
    public static boolean onlyOneVideo = true;
    /**
     * One minute in ms.
     */
    public static long WatchVideoDelay = 60 * 1000;

    /**
     * Shows a video ad when ads are on and the delay since the last one has passed; ends in
     * adCloseCallBack in every case.
     */
    public void showVideoAd() {
        // Example: a video closed at 10 000 ms and now is 50 000 ms; 40 000 is under 60 000, so no
        // ad. A lastWatchVideo of 0 never waits.
        boolean waiting = onlyOneVideo && lastWatchVideo > 0
                && System.currentTimeMillis() - lastWatchVideo < WatchVideoDelay;
        if (AdConfig.adDisable || waiting) {
            // The callback still runs, so the feature opens without an ad.
            adCloseCallBack();
            return;
        }
        // AdManager is shared, so this activity and its callback replace whatever an earlier
        // screen set.
        AdManager.getInstance().setActivity(this).setCloseCallback(this::adCloseCallBack).loadFullVideoAd(true);
    }

    /** Runs after the video ad closed, failed or was skipped. */
    public void adCloseCallBack() {
    }

    public void showSecondPageAd_TwoBanner(FrameLayout banner, FrameLayout banner2) {
        // Each container loads on its own; a null one is skipped in loadBanner.
        if (AdConfig.adDisable) return;
        loadBanner(banner, AdConfig.getBannerCodeId());
        loadBanner(banner2, AdConfig.getBannerCodeId_600x150());
    }

    private void loadBanner(FrameLayout container, String codeId) {
        if (container == null) return;
        // The width is the whole screen in dp, e.g. 1080 px at density 3 gives 360.
        AdSlot slot = new AdSlot.Builder().setCodeId(codeId)
                .setExpressViewAcceptedSize(UIUtils.getScreenWidthDp(this), 0).build();
        TTAdManagerHolder.get().createAdNative(this).loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed load empties the container, dropping any banner it showed.
                container.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first ad of the list is used.
                if (ads == null || ads.isEmpty()) return;
                TTNativeExpressAd ad = ads.get(0);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String message, int code) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The old banner is replaced only once the new one has rendered; a failed
                        // render leaves it in place.
                        container.removeAllViews();
                        container.addView(view);
                    }
                });
                // Called after the listener is set, so onRenderSuccess reaches this container.
                ad.render();
            }
        });
    }
}
