/*
 * Converts display metrics into the sizes that ad slots need.
 */
package com.valdavel.audio.editing.ad;

import android.content.Context;

/**
 * Screen sizes for the ad slots.
 */
public class UIUtils {

    /**
     * Width in dp; for example, 1080 px at density 3.0 gives 360 dp. AdActivity passes this as the
     * banner's accepted width.
     */
    public static float getScreenWidthDp(Context context) {
        return px2dip(context, getScreenWidthInPx(context));
    }

    public static int getScreenWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Returned in pixels, not dp.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float px2dip(Context context, float pxValue) {
        return pxValue / context.getResources().getDisplayMetrics().density;
    }
}
