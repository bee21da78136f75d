/*
 * Finds and rewrites the HTML-escaped ampersand in a link.
 */
package com.netease.cc.utils;

import java.util.regex.Pattern;

/** Normalises links copied from HTML: "&amp;" back to "&". */
public final class CCRegex {

    private static final Pattern ESCAPED_AMP = Pattern.compile("&amp;");

    public static boolean matches(String url) {
        return url != null && ESCAPED_AMP.matcher(url).find();
    }

    public static String replace(String url) {
        // Unlike matches, a null url throws NullPointerException here; "a=1&amp;b=2" becomes
        // "a=1&b=2".
        return ESCAPED_AMP.matcher(url).replaceAll("&");
    }
}
