package com.example.sdkgeneral.util;

import android.content.Context;

public final class DisplayUtil {

    public static float dpToPx(Context context, float dp) {
        return dp * getDensity(context);
    }

    /**
     * How many columns of itemWidthDp fit across the screen, at least one.
     */
    public static int getSpanCount(Context context, int itemWidthDp) {
        float widthDp = getDeviceWidth(context) / getDensity(context);
        return Math.max(1, (int) (widthDp / itemWidthDp));
    }

    /**
     * Screen width in pixels.
     */
    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
