/*
 * Reads update-notice details from the "com.exam.myvids.update" preferences file. Each string
 * getter returns an empty string when its key is missing.
 */
package com.exam.myvids.helper;

import android.content.Context;

public final class UpdatePrefs {

    public static String getAppId(Context context) {
        return context.getSharedPreferences("com.exam.myvids.update", Context.MODE_PRIVATE)
                .getString("pref_key_app_id", "");
    }

    /**
     * Returns false unless true has been stored, so an absent flag counts as not important.
     */
    public static boolean isImportant(Context context) {
        return context.getSharedPreferences("com.exam.myvids.update", Context.MODE_PRIVATE)
                .getBoolean("pref_key_important", false);
    }

    public static String getTitle(Context context) {
        return context.getSharedPreferences("com.exam.myvids.update", Context.MODE_PRIVATE)
                .getString("pref_key_title", "");
    }

    public static String getShortMessage(Context context) {
        return context.getSharedPreferences("com.exam.myvids.update", Context.MODE_PRIVATE)
                .getString("pref_key_msg_short", "");
    }

    /**
     * Returns an empty string, not null, when no image URL has been stored.
     */
    public static String getSmallImageUrl(Context context) {
        return context.getSharedPreferences("com.exam.myvids.update", Context.MODE_PRIVATE)
                .getString("pref_key_image_small", "");
    }
}
