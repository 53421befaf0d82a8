package com.example.sdkgeneral.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class AppUtil {

    /**
     * True unless this app's process is the one in the foreground.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list can be null; the method then falls through and reports the app as in
        // background.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals(context.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }

    public static String buildMarketUrl(String appId) {
        return "market://details?id=" + appId;
    }
}
