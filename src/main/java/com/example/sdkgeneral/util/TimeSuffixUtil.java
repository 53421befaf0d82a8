package com.example.sdkgeneral.util;

/**
 * Seconds since the epoch, raised past the last value handed out so that each call in this process
 * gets a different number.
 */
public final class TimeSuffixUtil {

    private static int lastSuffix;

    public static synchronized int getTimeSuffix() {
        int suffix = (int) (System.currentTimeMillis() / 1000L);
        if (suffix <= lastSuffix) {
            suffix = lastSuffix + 1;
        }
        lastSuffix = suffix;
        return suffix;
    }
}
