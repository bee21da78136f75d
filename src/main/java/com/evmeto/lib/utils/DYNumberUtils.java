package com.evmeto.lib.utils;

/**
 * Number parsing that gives 0 for null or malformed text instead of throwing, and count display.
 */
public class DYNumberUtils {
    public static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int toInt(String s) {
        return parseInt(s);
    }

    public static long toLong(String s) {
        return parseLong(s);
    }

    /** A count for display: as is below 10000, else in units of 10000 with one decimal ("1.2万"). */
    public static String formatNumber(String s) {
        long n = parseLong(s);
        if (n < 10000) {
            return String.valueOf(n);
        }
        return String.format(java.util.Locale.US, "%.1f万", n / 10000.0);
    }
}
