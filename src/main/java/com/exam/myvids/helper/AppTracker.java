/*
 * Keeps a launch count per package in a private preferences file; each track call adds one and
 * logs the new total.
 */
package com.exam.myvids.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.sdkgeneral.util.LogUtil;

/**
 * Counts the launches of an app package in local preferences.
 */
public final class AppTracker {
    private static final String TAG = AppTracker.class.getSimpleName();

    public static void track(Context context, String appPackage) {
        SharedPreferences prefs =
                context.getSharedPreferences("com.exam.myvids.tracker", Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first call stores 1.
        int launches = prefs.getInt(appPackage, 0) + 1;
        // apply writes in the background without blocking the caller.
        prefs.edit().putInt(appPackage, launches).apply();
        LogUtil.logDebug(TAG, appPackage + " launched " + launches + " times");
    }
}
