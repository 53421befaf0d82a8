/*
 * Reads promotion details from the "com.exam.myvids.promote" preferences file without writing to
 * it. Absent keys give an empty string or, for the time, 0.
 */
package com.exam.myvids.helper;

import android.content.Context;

public final class PromotePrefs {

    public static String getAppId(Context context) {
        return context.getSharedPreferences("com.exam.myvids.promote", Context.MODE_PRIVATE)
                .getString("pref_key_app_id", "");
    }

    /**
     * Returns 0 when no promotion time has been stored. Otherwise the stored long is returned
     * unchanged.
     */
    public static long getPromoteTime(Context context) {
        return context.getSharedPreferences("com.exam.myvids.promote", Context.MODE_PRIVATE)
                .getLong("pref_key_time", 0L);
    }

    public static String getTitle(Context context) {
        return context.getSharedPreferences("com.exam.myvids.promote", Context.MODE_PRIVATE)
                .getString("pref_key_title", "");
    }

    public static String getShortMessage(Context context) {
        return context.getSharedPreferences("com.exam.myvids.promote", Context.MODE_PRIVATE)
                .getString("pref_key_msg_short", "");
    }
}
