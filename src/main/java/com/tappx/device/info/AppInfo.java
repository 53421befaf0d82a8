/*
 * Holds eight app-describing strings as an immutable value, with a lazily created process-wide
 * holder of the application Context and a helper that turns blank strings into null.
 */
package com.tappx.device.info;

import android.content.Context;

public final class AppInfo {

    public final String appName;
    public final String appVersion;
    public final String bundleId;
    public final String sdkVersion;
    public final String packageName;
    public final String userId;
    public final String storeUrl;
    public final String placement;

    public AppInfo(String appName, String appVersion, String bundleId, String sdkVersion, String packageName, String userId, String storeUrl, String placement) {
        this.appName = appName;
        this.appVersion = appVersion;
        this.bundleId = bundleId;
        this.sdkVersion = sdkVersion;
        this.packageName = packageName;
        this.userId = userId;
        this.storeUrl = storeUrl;
        this.placement = placement;
    }

    public static class AppInfoHolder {

        public final Context context;

        private static volatile AppInfoHolder instance = null;

        /**
         * Double-checked locking on the volatile field creates one holder; later calls ignore
         * their context and return the first instance.
         */
        public static final AppInfoHolder getInstance(Context context) {
            if (instance == null) {
                synchronized (AppInfoHolder.class) {
                    if (instance == null) {
                        instance = new AppInfoHolder(context.getApplicationContext());
                    }
                }
            }

            return instance;
        }

        private AppInfoHolder(Context context) {
            this.context = context;
        }

        public static String nullIfBlank(String value) {
            // Whitespace-only input such as "  " becomes null, while null and non-blank strings
            // pass through unchanged.
            if (value != null && value.trim().isEmpty()) {
                value = null;
            }

            return value;
        }
    }
}
