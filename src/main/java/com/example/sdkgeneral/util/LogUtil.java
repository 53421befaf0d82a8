/*
 * Forwards to Log.d and Log.e only while the global flag is set; the flag is read on each call, so
 * changing it takes effect at once.
 */
package com.example.sdkgeneral.util;

import android.util.Log;

import com.example.sdkgeneral.SdkFlags;

/**
 * Logs only while SdkFlags.debugEnabled is set.
 */
public final class LogUtil {

    public static void logDebug(String tag, String msg) {
        if (SdkFlags.debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (SdkFlags.debugEnabled) {
            Log.e(tag, msg);
        }
    }
}
