/*
 * Emptiness checks that treat the literal text "null" as empty, plus formatting of
 * epoch-millisecond times.
 */
package com.dy.beautysdk.util2;

import android.text.TextUtils;

import com.dy.beautysdk.DYBeautyLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return isEmptyAfterTrim(str, false);
    }

    /**
     * Trimming comes before the test, so "  null " is empty with trimEnable true but not with
     * false.
     */
    public static boolean isEmptyAfterTrim(CharSequence str, boolean trimEnable) {
        if (trimEnable && str != null) {
            str = String.valueOf(str).trim();
        }
        return TextUtils.isEmpty(str) || "null".equals(str);
    }

    /**
     * Uses the default locale and time zone; a bad pattern is logged and yields "".
     */
    public static String formatTime(long time, String regex) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(regex);
            Date date = new Date(time);
            return format.format(date.getTime());
        } catch (Exception e) {
            DYBeautyLog.error("" + e);
            return "";
        }
    }
}
