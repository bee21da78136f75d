/*
 * Formats a count of seconds, given as text, into a clock-style string.
 */
package com.evmeto.lib.utils;

import java.util.Locale;

public class DYDateUtils {
    /** Seconds as "mm:ss", or "hh:mm:ss" from one hour on. */
    public static String formatDuration(String seconds) {
        // Malformed text parses as 0 and the fraction is dropped. For example, "3725.9" gives h=1,
        // m=2, s=5, which formats as "01:02:05", and "59" gives "00:59".
        long total = (long) DYNumberUtils.parseDouble(seconds);
        long h = total / 3600;
        long m = total % 3600 / 60;
        long s = total % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
