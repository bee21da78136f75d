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

    /**
     * A number for display: a whole number below 10000 as is, a fraction with one decimal ("12.3"
     * for "12.3456"), 10000 and more in units of 10000 with one decimal ("1.2万").
     */
    public static String formatNumber(String s) {
        double n = parseDouble(s);
        if (n >= 10000) {
            return String.format(java.util.Locale.US, "%.1f万", n / 10000.0);
        }
        return n == (long) n ? String.valueOf((long) n) : String.format(java.util.Locale.US, "%.1f", n);
    }
}
