/*
 * Carries a GMT offset string and an optional location fix. It also provides a singleton
 * LocationProvider that reads the last known location from a named provider, formats the current
 * offset and picks the newer of two locations. Failures while reading a location give null instead
 * of propagating.
 */
package com.tappx.device.info;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class LocationInfo {

    public final String timezoneOffset;
    public final LocationFix location;

    public LocationInfo(String timezoneOffset, LocationFix location) {
        this.timezoneOffset = timezoneOffset;
        this.location = location;
    }

    public static final class LocationFix {

        public final double latitude;
        public final double longitude;
        public final long time;
        public final long elapsedTime;

        public LocationFix(double latitude, double longitude, long time, long elapsedTime) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.time = time;
            this.elapsedTime = elapsedTime;
        }
    }

    public static class LocationProvider {

        public final Context context;

        private static volatile LocationProvider instance = null;

        /**
         * Double-checked locking keeps the first context passed and reuses it for every later
         * call.
         */
        public static final LocationProvider getInstance(Context context) {
            if (instance == null) {
                synchronized (LocationProvider.class) {
                    if (instance == null) {
                        instance = new LocationProvider(context);
                    }
                }
            }

            return instance;
        }

        private LocationProvider(Context context) {
            this.context = context;
        }

        public static String getTimezoneOffset() {
            // The formatter uses the default time zone, so "Z" gives the device's current offset,
            // such as "+0100" or "-0500"; the GMT calendar only supplies the current instant, and
            // Locale.US keeps the digits ASCII.
            Date date = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
            SimpleDateFormat dateFormatGmtOffset = new SimpleDateFormat("Z", Locale.US);
            return dateFormatGmtOffset.format(date);
        }

        public final Location getLastKnownLocation(String provider) {
            LocationManager lm = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            Location location;
            try {
                // A SecurityException (no location permission) or an IllegalArgumentException (a
                // bad provider name) is printed and turned into null, and the manager may also
                // return null itself when it has no fix.
                location = lm.getLastKnownLocation(provider);
            } catch (SecurityException ex) {
                ex.printStackTrace();
                location = null;
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                location = null;
            }

            return location;
        }

        // Returns the more recent of the two locations, ignoring a missing one.
        public static Location getMostRecentLocation(Location location, Location other) {
            Location result = location == null ? other : other;
            // Times are compared only when both locations exist, and on a tie the second argument
            // wins, so equal getTime values return other.
            if (location != null && other != null) {
                if (location.getTime() > other.getTime()) {
                    result = location;
                }

                return result;
            } else {
                // With one location missing the other is returned, and with both missing the
                // result is null.
                return location != null ? location : other;
            }
        }
    }
}
