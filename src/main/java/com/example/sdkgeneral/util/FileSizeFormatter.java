/*
 * Each pass divides by 1024 and moves one unit up, stopping once below 1024 or at TB.
 */
package com.example.sdkgeneral.util;

import java.text.DecimalFormat;

/**
 * Sizes in steps of 1024 with up to two decimals: 1536 gives "1.5 KB".
 */
public final class FileSizeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String formatFileSize(long bytes) {
        // Negative counts print "0 B" as well.
        if (bytes <= 0) {
            return "0 B";
        }
        double size = bytes;
        int unit = 0;
        // The cap keeps the index inside UNITS, so 2048 TB prints as "2,048 TB" where the locale
        // groups with commas.
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("#,##0.##").format(size) + " " + UNITS[unit];
    }
}
