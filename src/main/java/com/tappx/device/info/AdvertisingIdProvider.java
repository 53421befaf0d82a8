/*
 * Looks up the Google Play services advertising ID and limit-ad-tracking flag entirely through
 * reflection, so the class compiles and runs without a Play services dependency.
 * getAdvertisingInfo first checks an expiring cache. On a miss it asks Play services whether it is
 * available, fetches the info object, reads both values with the findMethod-based helpers and
 * caches the pair.
 */
package com.tappx.device.info;

import android.content.Context;

import com.tappx.core.util.ExpiringValue;
import com.tappx.core.util.Storage;
import com.tappx.core.util.constants.TimeoutConstants;

import java.lang.reflect.Method;

public final class AdvertisingIdProvider {

    private final Storage<AdvertisingInfo> cache;
    private final Context context;

    public AdvertisingIdProvider(Context context) {
        // Results are held in an ExpiringValue with the long timeout, so a cached pair is reused
        // until it expires and is then fetched again.
        this(context, new ExpiringValue(TimeoutConstants.longTimeoutMillis));
    }

    private AdvertisingIdProvider(Context context, Storage<AdvertisingInfo> cache) {
        this.context = context;
        this.cache = cache;
    }

    public static final class AdvertisingInfo {

        final String advertisingId;
        final boolean limitAdTracking;

        public AdvertisingInfo(String advertisingId, boolean limitAdTracking) {
            this.advertisingId = advertisingId;
            this.limitAdTracking = limitAdTracking;
        }
    }

    // Searches the class and its superclasses for a declared method.
    private static Method findMethod(Class<?> cls, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        Class current = cls;

        while (current != null) {
            try {
                return current.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                current = current.getSuperclass();
            }
        }

        throw new NoSuchMethodException();
    }

    private static boolean readLimitAdTracking(Object adInfo) {
        boolean limited = false;

        try {
            Method method = findMethod(adInfo.getClass(), "isLimitAdTrackingEnabled", null);
            Object result = method.invoke(adInfo, null);
            // A null result or any reflective or cast failure leaves the default false, so
            // tracking reads as not limited when it cannot be read.
            limited = result != null && ((Boolean) result).booleanValue();
        } catch (Exception e) {

        }

        return limited;
    }

    private static String readAdvertisingId(Object adInfo) {
        String id = null;

        try {
            Method method = findMethod(adInfo.getClass(), "getId", null);
            // Any failure, including a non-String result, leaves id null, and the AdvertisingInfo
            // is still built with that null id.
            id = (String) method.invoke(adInfo, null);
        } catch (Exception e) {

        }

        return id;
    }

    public final AdvertisingInfo getAdvertisingInfo() {
        AdvertisingInfo advertisingInfo = this.cache.get();
        if (advertisingInfo == null) {
            try {
                Object isAvailableObj = findMethod(Class.forName("com.google.android.gms.common.GooglePlayServicesUtil"), "isGooglePlayServicesAvailable", new Class[]{Context.class}).invoke(null, new Object[]{this.context});
                // Only an Integer status of 0 counts as available; a non-Integer result makes the
                // cast throw into the catch below.
                boolean isAvailableBool = isAvailableObj != null && ((Integer) isAvailableObj).intValue() == 0;
                if (isAvailableBool) {
                    Object advertisingInfoObj = findMethod(Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient"), "getAdvertisingIdInfo", new Class[]{Context.class}).invoke(null, new Object[]{this.context});
                    String advertisingId = readAdvertisingId(advertisingInfoObj);
                    boolean limitAdTracking = readLimitAdTracking(advertisingInfoObj);
                    advertisingInfo = new AdvertisingInfo(advertisingId, limitAdTracking);
                    // Only a successful fetch is cached, so after an unavailable status each later
                    // call repeats the check.
                    this.cache.set(advertisingInfo);
                }
            } catch (Exception e) {
                // Missing Play services classes or failed lookups and invocations all end here and
                // return null.
                advertisingInfo = null;
            }
        }

        return advertisingInfo;
    }
}
