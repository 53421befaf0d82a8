/*
 * Immutable triple of strings, plus a lazily created singleton holder for a Context.
 */
package com.tappx.device.info;

import android.content.Context;

public final class DeviceIdentity {

    public final String idValue;
    public final String key;
    public final String extra;

    public DeviceIdentity(String idValue, String key, String extra) {
        this.idValue = idValue;
        this.key = key;
        this.extra = extra;
    }

    public static class InstanceHolder {

        public final Context context;

        private static volatile InstanceHolder instance = null;

        /**
         * Double-checked locking on the volatile field keeps the first caller's context, and later
         * arguments are ignored.
         */
        public static final InstanceHolder getInstance(Context context) {
            if (instance == null) {
                synchronized (InstanceHolder.class) {
                    if (instance == null) {
                        instance = new InstanceHolder(context);
                    }
                }
            }

            return instance;
        }

        private InstanceHolder(Context context) {
            this.context = context;
        }
    }
}
