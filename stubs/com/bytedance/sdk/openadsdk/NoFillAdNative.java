// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk, not the real library; ads are a
// service that is not rebuilt): the ad loader, which answers every request
// with onError(20001, "no ad") posted on the main thread.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

final class NoFillAdNative implements TTAdNative {

    static final int NO_AD = 20001;

    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        main.post(() -> listener.onError(NO_AD, message(adSlot)));
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        main.post(() -> listener.onError(NO_AD, message(adSlot)));
    }

    @Override
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        main.post(() -> listener.onError(NO_AD, message(adSlot)));
    }

    private static String message(AdSlot adSlot) {
        return "no ad" + (adSlot != null && adSlot.codeId != null ? " for code id " + adSlot.codeId : "");
    }
}
