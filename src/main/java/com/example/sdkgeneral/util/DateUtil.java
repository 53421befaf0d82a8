/*
 * Works on millisecond timestamps in the default time zone; each call builds its own
 * SimpleDateFormat or Calendar, so the methods share no state across threads.
 */
package com.example.sdkgeneral.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates in the device's time zone and locale.
 */
public final class DateUtil {

    public static Date now() {
        return new Date();
    }

    public static String formatDate(Date date) {
        // HH is the 24-hour clock, so 2 p.m. prints as 14.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }

    public static String formatTime(long millis, String pattern) {
        // The pattern comes from the caller; an invalid one throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * True from today's local midnight on, future times included.
     */
    public static boolean isOnOrAfterToday(long millis) {
        Calendar today = Calendar.getInstance();
        // Zeroing every field below the day, milliseconds included, lands exactly on midnight; a
        // leftover 500 ms would exclude times in the day's first half second.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return millis >= today.getTimeInMillis();
    }

    public static boolean isSameDay(long millis1, long millis2) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(millis1);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(millis2);
        // Both fields are compared because any day of year repeats every year.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
