/*
 * Wraps SharedPreferences reads and writes for app settings, the interstitial last-show time and
 * Facebook login data. Values go to one of two files, "com.exam.myvids" or "pref_facebook". Each
 * getter supplies a default when its key is absent. Every setter writes with commit(), which
 * blocks until the value is on disk, and the boolean result is discarded.
 */
package com.exam.myvids.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public final class AppPrefs {

    /**
     * Returns 62 while no counter has been stored.
     */
    public static int getRatingCounter(Context context) {
        return context.getSharedPreferences("com.exam.myvids", Context.MODE_PRIVATE)
                .getInt("pref_key_should_rating_counter", 62);
    }

    public static void setRatingCounter(Context context, int ratingCounter) {
        context.getSharedPreferences("com.exam.myvids", Context.MODE_PRIVATE)
                .edit().putInt("pref_key_should_rating_counter", ratingCounter).commit();
    }

    /**
     * Uses the same key name as PromotePrefs and UpdatePrefs but reads it from this file, so the
     * three values are independent of each other.
     */
    public static String getAppId(Context context) {
        return context.getSharedPreferences("com.exam.myvids", Context.MODE_PRIVATE)
                .getString("pref_key_app_id", "");
    }

    public static void setAppId(Context context, String appId) {
        context.getSharedPreferences("com.exam.myvids", Context.MODE_PRIVATE)
                .edit().putString("pref_key_app_id", appId).commit();
    }

    /**
     * Returns an empty string, not null, while no directory has been saved.
     */
    public static String getDefaultDir(Context context) {
        return context.getSharedPreferences("com.exam.myvids", Context.MODE_PRIVATE)
                .getString("pref_key_default_dir", "");
    }

    public static void setDefaultDir(Context context, String dir) {
        context.getSharedPreferences("com.exam.myvids", Context.MODE_PRIVATE)
                .edit().putString("pref_key_default_dir", dir).commit();
    }

    /**
     * Writes the key that AdManager's cooldown reads from this same "com.exam.myvids" file. If the
     * file or key differed, the cooldown would read 0 and every interstitial would pass it.
     */
    public static void setInterstitialLastShownTime(Context context, long timeInMillis) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("com.exam.myvids", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("pref_key_ad_interstitial_last_time_shown", timeInMillis).commit();
    }

    public static String getTopicVersionName(Context context) {
        return context.getSharedPreferences("com.exam.myvids", Context.MODE_PRIVATE)
                .getString("pref_key_topic_version_name", "");
    }

    public static void setTopicVersionName(Context context, String versionName) {
        context.getSharedPreferences("com.exam.myvids", Context.MODE_PRIVATE)
                .edit().putString("pref_key_topic_version_name", versionName).commit();
    }

    /**
     * Returns an empty string when nothing is stored under this key.
     */
    public static String getProtectPassword(Context context) {
        return context.getSharedPreferences("com.exam.myvids", Context.MODE_PRIVATE)
                .getString("pref_key_protect_password", "");
    }

    public static void setProtectPassword(Context context, String password) {
        context.getSharedPreferences("com.exam.myvids", Context.MODE_PRIVATE)
                .edit().putString("pref_key_protect_password", password).commit();
    }

    /**
     * Facebook values live in the separate "pref_facebook" file, so clearing the main app file
     * leaves them in place.
     */
    public static String getFacebookCoverUrl(Context context) {
        return context.getSharedPreferences("pref_facebook", Context.MODE_PRIVATE)
                .getString("pref_key_facebook_cover_url", "");
    }

    public static void setFacebookCoverUrl(Context context, String url) {
        context.getSharedPreferences("pref_facebook", Context.MODE_PRIVATE)
                .edit().putString("pref_key_facebook_cover_url", url).commit();
    }

    public static String getFacebookAvatarUrl(Context context) {
        return context.getSharedPreferences("pref_facebook", Context.MODE_PRIVATE)
                .getString("pref_key_facebook_avatar_url", "");
    }

    public static void setFacebookAvatarUrl(Context context, String url) {
        context.getSharedPreferences("pref_facebook", Context.MODE_PRIVATE)
                .edit().putString("pref_key_facebook_avatar_url", url).commit();
    }

    /**
     * Returns an empty string when no token has been saved.
     */
    public static String getFacebookAccessToken(Context context) {
        return context.getSharedPreferences("pref_facebook", Context.MODE_PRIVATE)
                .getString("pref_key_facebook_access_token", "");
    }

    public static void setFacebookAccessToken(Context context, String accessToken) {
        context.getSharedPreferences("pref_facebook", Context.MODE_PRIVATE)
                .edit().putString("pref_key_facebook_access_token", accessToken).commit();
    }

    public static void setFacebookAppId(Context context, String appId) {
        context.getSharedPreferences("pref_facebook", Context.MODE_PRIVATE)
                .edit().putString("pref_key_facebook_app_id", appId).commit();
    }

    public static void setFacebookUserId(Context context, String userId) {
        context.getSharedPreferences("pref_facebook", Context.MODE_PRIVATE)
                .edit().putString("pref_key_facebook_user_id", userId).commit();
    }

    public static void setFacebookTokenExpireTime(Context context, long expireTime) {
        context.getSharedPreferences("pref_facebook", Context.MODE_PRIVATE)
                .edit().putLong("pref_key_facebook_token_expire_time", expireTime).commit();
    }

    /**
     * Stores the set under a single key. An empty set is stored as an empty set rather than
     * removing the key.
     */
    public static void setFacebookGrantedPermissions(Context context, Set<String> permissions) {
        context.getSharedPreferences("pref_facebook", Context.MODE_PRIVATE)
                .edit().putStringSet("pref_key_facebook_granted_permissions", permissions).commit();
    }
}
