/*
 * Static string helpers: several different emptiness tests, integer, decimal, colour and JSON
 * parsers that log and fall back instead of throwing, plus truncation, joining, RTL stripping, URL
 * decoding and locale-fixed formatting. Each parser runs the private blank check first, so null,
 * whitespace-only or "null" input takes its fallback with an info log.
 */
package com.netease.cc.utils.text;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.Nullable;

import com.netease.cc.common.log.CLog;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class StringUtil {

    private static DecimalFormat decimalFormat = new DecimalFormat("#,###");
    private static final Pattern emailPattern = Pattern.compile(
            "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
    private static final Pattern chinesePattern = Pattern.compile("[\u4e00-\u9fa5]");

    /**
     * A 15-character name becomes its first 13 characters plus "...", 16 in all; null, blank or
     * "null" gives "".
     */
    public static String truncate(String name) {
        if (isEmpty(name)) {
            return "";
        }
        if (name.length() > 13)
            return String.format("%s...", name.substring(0, 13));
        else
            return name;
    }


    /**
     * concat("a", null, "", "b") returns "ab".
     */
    public static String concat(String... strs) {
        if (strs.length == 0) {
            return "";
        }
        StringBuilder strb = new StringBuilder();
        for (int i = 0; i < strs.length; i++) {
            String str = strs[i];
            if (str != null && str.length() > 0) {
                strb.append(str);
            }
        }
        return strb.toString();
    }

    public static boolean isIpAddress(String ipAddress) {
        Pattern ipPattern = Pattern.compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\." +
                "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\." +
                "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\." +
                "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");
        Matcher matcher = ipPattern.matcher(ipAddress);
        return matcher.matches();
    }

    /**
     * No trimming, unlike parseIntOrDefault, so " 5" fails to parse and returns 0 with a warning.
     */
    @SuppressLint("ParseXXXLint")
    public static int parseInt(String number) {
        int ret = 0;
        try {
            if (isBlankOrNull(number)) {
                CLog.i("StringUtil", "toInt with null or empty");
            } else {
                ret = Integer.parseInt(number);
            }
        } catch (Exception e) {
            logError(String.format("cast %s exception", number), e);
        }

        return ret;
    }

    /**
     * Only the "null" test trims: " null " counts as empty but "   " does not.
     */
    public static boolean isNullOrEmpty(String str) {
        return (str == null || "".equals(str) || "null".equals(str.trim()));
    }

    private static boolean isBlankOrNull(String str) {
        return str == null || "".equals(str.trim()) || "null".equals(str.trim());
    }

    /**
     * Exact comparisons without trimming, so " null" and "   " are both valid.
     */
    public static boolean isValid(String str) {
        return str != null && !"".equals(str) && !"null".equals(str);
    }

    /**
     * An empty string returns true; Character.isDigit also accepts non-ASCII digits.
     */
    public static boolean isDigits(String str) {
        int length = str.length();
        for (length--; length >= 0; --length) {
            if (!Character.isDigit(str.charAt(length))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for null, whitespace-only, or "null" in any letter case after trimming, so " NULL " is
     * empty.
     */
    public static boolean isEmpty(String str) {
        return (str == null || str.equals("") || str.trim().equals("") || str.trim().equalsIgnoreCase("null") ||
                str.trim().length() == 0);
    }

    /**
     * A null list gives null, an empty list "", and ["a", "b"] with "," gives "a,b"; null elements
     * are appended as "null".
     */
    public static String join(List<String> source, String delimiter) {
        if (null == source) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        final int length = source.size();
        for (int i = 0; i < length; ++i) {
            if (i > 0) {
                sb.append(delimiter);
            }
            sb.append(source.get(i));
        }
        return sb.toString();
    }

    public static int parseIntOrZero(String numberString) {
        return parseIntOrDefault(numberString, 0);
    }

    /**
     * Trims first, so " 42 " gives 42; blank, non-numeric or out-of-int-range input gives
     * defaultValue.
     */
    @SuppressLint("ParseXXXLint")
    public static int parseIntOrDefault(String numberString, int defaultValue) {
        try {
            if (isBlankOrNull(numberString)) {
                CLog.i("StringUtil", "safe case int with null or empty");
                return defaultValue;
            }
            return Integer.parseInt(numberString.trim());
        } catch (Exception e) {
            logError(String.format("cast %s exception", numberString), e);
        }
        return defaultValue;
    }

    /**
     * No trimming; blank or malformed input returns -1, the malformed case without any log.
     */
    public static BigDecimal toBigDecimal(String decimalString) {
        try {
            if (isBlankOrNull(decimalString)) {
                CLog.i("StringUtil", "safe2Decimal with null or empty");
                return new BigDecimal("-1");
            }
            return new BigDecimal(decimalString);
        } catch (Exception e) {
            return new BigDecimal("-1");
        }
    }

    public static int parseColor(String color) {
        return parseColorSafe(color);
    }

    /**
     * Adds a missing '#', so "FF0000" parses as red; blank or unparsable input gives white, and
     * the warning shows the string with the '#' already added.
     */
    @SuppressLint("ParseXXXLint")
    private static int parseColorSafe(String color) {
        try {
            if (isBlankOrNull(color)) {
                CLog.i("StringUtil", "safeParseColor with null or empty");
                return Color.WHITE;
            }
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
            return Color.parseColor(color);
        } catch (Exception e) {
            logError(String.format("Color.parse: %s exception", color), e);
        }
        return Color.WHITE;
    }

    private static void logError(String fmt, Exception e) {
        CLog.w("StringUtil", fmt, e);
    }

    /**
     * Null for blank or invalid JSON; catching Throwable means even errors are logged instead of
     * propagated.
     */
    public static JSONObject toJsonObject(String jsonString) {
        JSONObject jo = null;
        try {
            if (isBlankOrNull(jsonString)) {
                CLog.i("StringUtil", "toJSONObj with null or empty");
            } else {
                jo = new JSONObject(jsonString);
            }
        } catch (Throwable t) {
            CLog.e("StringUtil", t.toString());
        }
        return jo;
    }

    /**
     * 去掉字符串里性RTL的字符
     */
    public static String stripRtlChars(final String s) {
        // Drops chars in the Hebrew (U+0590–U+05FF) and Arabic (U+0600–U+06FF) blocks; an empty
        // string is returned as is, and null input throws.
        char[] cchars = s.toCharArray();
        String result = "";
        if (cchars.length > 0) {
            for (char cchar : cchars) {
                if (!((cchar >= '\u0590' && cchar <= '\u05ff') || (
                        cchar >= '\u0600' && cchar <= '\u06ff'))) {
                    result += cchar;
                }
            }
            return result;
        }
        return s;
    }

    public static String format(final String format, final Object... args) {
        return String.format(Locale.CHINA, format, args);
    }

    /**
     * Turns "+" into a space; on a decoding failure, such as the malformed escape "%zz", the input
     * comes back unchanged.
     */
    public static String urlDecode(String url) {
        try {
            return URLDecoder.decode(url, "utf-8");
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * Non-null input gives, for example, "class java.lang.IllegalStateException:boom", since the
     * Class string carries the "class " prefix.
     */
    public static String describe(@Nullable Throwable throwable) {
        if (throwable == null) {
            return "null";
        }
        return throwable.getClass() + ":" + throwable.getMessage();
    }

}
