/*
 * Null-tolerant string helpers: isEmpty treats null as empty, and safeString turns null into "".
 */
package com.evmeto.lib.utils;

public class DYStrUtils {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static String safeString(String s) {
        return s == null ? "" : s;
    }
}
