/*
 * Creates SimpleDateFormat instances fixed to GMT+08 and the Chinese locale, and uses them to
 * parse strings into dates and to format given dates or the current time.
 */
package com.netease.cc.utils.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date parsing and formatting helpers using the GMT+08 time zone.
 */
public final class DateUtil {

    public static SimpleDateFormat createFormat(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return sdf;
    }

    /**
     * Strict parsing rejects out-of-range fields such as month 13, and any parse failure returns
     * null; an invalid pattern still throws, because the formatter is built before the try.
     */
    public static Date parse(String target, String pattern) {
        Date date = null;
        SimpleDateFormat sdf = createFormat(pattern);
        try {
            sdf.setLenient(false);
            date = sdf.parse(target);
        } catch (Exception e) {
            // Do nothing
        }
        return date;
    }

    public static String format(Date date, String pattern) {
        return createFormat(pattern).format(date);
    }

    public static String formatNow(String pattern) {
        return format(new Date(), pattern);
    }

}
