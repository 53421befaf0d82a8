/*
 * Resolves a color resource to an ARGB int through ContextCompat on any API level.
 */
package com.example.sdkgeneral.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public final class ColorUtil {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
