/*
 * Implements the protocol's escaping and splitting. '@' is written as "@A" and '/' as "@S"; a map
 * is "key@=value" pairs joined by '/', and a list is '/'-separated items without "@=". parseMap
 * and parseList split one level and unescape each value once. The JSON helpers detect nested maps
 * and lists inside values and rebuild them recursively as JSONObject and JSONArray.
 */
package com.evmeto.sdk.danmu.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DYDanmuUtils {

    public static String unescape(String s) {
        try {
            if (DYDanmuUtils.isNullOrEmpty(s)) {
                return null;
            }
            return s.replaceAll("@S", "/").replaceAll("@A", "@");
        } catch (Exception e) {
            return null;
        }
    }

    public static HashMap<String, String> parseMap(String data) {
        if (isNullOrEmpty(data)) {
            return null;
        }
        // split drops trailing empty pieces, so "a@=1/" gives one item and "/" gives none, which
        // returns null.
        String[] items = data.split("/");
        if (items.length < 1) {
            return null;
        }
        HashMap<String, String> result = new HashMap<String, String>();
        for (String item : items) {
            String[] kvs = item.split("@=");
            if (kvs.length == 0) {
                continue;
            }

            if (kvs.length == 1) {
                // A segment without "@=", or a key with nothing after it such as "a@=", maps to an
                // empty value; an empty segment from "//" stores an empty key.
                result.put(kvs[0], "");
                continue;
            }

            // Only the text between the first and second "@=" is kept, so "a@=b@=c" stores b. A
            // repeated key keeps its last value, and keys are not unescaped.
            result.put(kvs[0], unescape(kvs[1]));
        }

        return result;
    }

    public static List<String> parseList(String data) {

        if (isNullOrEmpty(data)) {
            return null;
        }

        String[] items = data.split("/");
        if (items.length < 1) {
            return null;
        }

        List<String> infoList = new ArrayList<String>();

        for (String item : items) {
            // Items containing "@=" are skipped, so "a/b@=1/c" yields [a, c]. An empty item from
            // "//" adds null, since unescape returns null for "".
            String[] infoKV = item.split("@=");

            if (infoKV.length == 0) {
                continue;
            }

            if (infoKV.length == 1) {
                infoList.add(unescape(infoKV[0]));
            }
        }
        return infoList;
    }

    @Deprecated
    public static String toJson(Map<String, String> map) throws JSONException {
        if (map == null) {
            return null;
        }

        JSONObject obj = new JSONObject();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            obj.put(entry.getKey(), parseValue(entry.getValue()));
        }
        return obj.toString();
    }

    private static Object parseValue(String value) throws JSONException {
        if (value == null) {
            return null;
        }

        // 套娃格式对值做反转义
        if (!value.contains("/") && value.contains("@S")) {
            String unescaped = unescape(value);
            if (isNestedFormat(unescaped)) {
                value = unescaped;
            }
        }

        // 非套娃格式（纯字符串）
        if (!isNestedFormat(value)) {
            return value;
        }

        // 套娃格式，递归.
        return buildJsonValue(value);
    }

    /**
     * Returns JSON text only for nested values; plain strings and null give null.
     */
    public static String toJsonValue(String value) throws JSONException {
        Object obj = parseValue(value);
        if (obj == null || (!(obj instanceof JSONObject) && !(obj instanceof JSONArray))) {
            return null;
        }
        return obj.toString();

    }

    private static Object buildJsonValue(String value) throws JSONException {

        if (isNullOrEmpty(value)) {
            return null;
        }

        // Map form applies when every non-empty segment has "@="; anything else is treated as a
        // list.
        if (isMapFormat(value)) {
            Map<String, String> map = parseMap(value);
            if (map == null) {
                return null;
            }

            JSONObject obj = new JSONObject();

            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String entryValue = entry.getValue();
                if (isNestedFormat(entryValue)) {
                    obj.put(key, buildJsonValue(entryValue));
                } else {
                    obj.put(key, entryValue);
                }
            }
            return obj;
        }

        List<String> list = parseList(value);

        if (list == null) {
            return null;
        }

        JSONArray arr = new JSONArray();

        for (String item : list) {
            if (isNestedFormat(item)) {
                arr.put(buildJsonValue(item));
            } else {
                arr.put(item);
            }
        }
        return arr;
    }

    /**
     * Map格式："{k1}@={v1}/{k2}@={v2}/...."
     */
    private static boolean isMapFormat(String value) {
        // An empty string also counts as map form, because its only segment is empty.
        for (String item : value.split("/")) {
            if (!isNullOrEmpty(item) && !item.contains("@=")) {
                return false;
            }
        }
        return true;
    }

    /**
     * 套娃格式："@=" 和 "@S" 套"@A"和"@S"
     *
     * @param value value字符串
     * @return true:套娃格式
     */
    private static boolean isNestedFormat(String value) {
        // A value without '/' is never nested. The first form requires every segment to contain
        // "@=", as in "a@=1/b@=2/".
        if (value.contains("/")) {
            if (allContain(value.split("/"), "@=")) {
                return true;
            }

            String removeSplitFlag = value.replaceAll("/", "");
            // The second form is a list of escaped maps. For "a@A=1@S/b@A=2@S/", removing slashes
            // gives "a@A=1@Sb@A=2@S"; splitting on "@S" gives "a@A=1" and "b@A=2", and both
            // contain "@A=".
            return removeSplitFlag.contains("@S") && allContain(removeSplitFlag.split("@S"), "@A=");
        }
        return false;
    }

    /**
     * An empty array gives true.
     */
    private static boolean allContain(String[] list, String str) {
        for (String item : list) {
            if (!item.contains(str)) {
                return false;
            }
        }
        return true;
    }

    public static String escape(String val) {
        // '@' is replaced first so the '@' added by "@S" is not escaped again: "a/b@c" becomes
        // "a/b@Ac", then "a@Sb@Ac".
        return val.replaceAll("@", "@A").replaceAll("/", "@S");
    }

    public static boolean isNullOrEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
