/*
 * Reads and writes text settings in the key-value store named by ID, through the static helpers
 * inherited from KVBaseConfig. The int and boolean getters are built on the string getter, so
 * every value is kept as text.
 */
package com.netease.cc.common.config;

import android.content.SharedPreferences;

import com.netease.cc.common.log.Log;
import com.netease.cc.kv.KVBaseConfig;
import com.netease.cc.utils.text.StringUtil;

public class OnlineAppConfig extends KVBaseConfig {

    private static final String TAG = "OnlineAppConfig";

    public static final String ID = "com.netease.cc.config.online_app";

    public static String getDBValue(String key) {
        return getDBValue(key, "");
    }

    public static String getDBValue(String key, String defValue) {
        return getString(ID, key, defValue);
    }


    /**
     * An empty or missing value logs a warning and returns defValue. Non-numeric text such as
     * "abc" goes to parseIntOrDefault with the same default, but without the warning.
     */
    public static int getIntValue(String key, int defValue) {
        String value = getDBValue(key);
        if (StringUtil.isNullOrEmpty(value)) {
            Log.w(TAG, StringUtil.format("getIntValue() key:%s value is empty, and use default:%d", key, defValue), true);
            return defValue;
        }

        return StringUtil.parseIntOrDefault(value, defValue);
    }

    public static boolean getBooleanValue(String key, boolean defValue) {
        // Only the exact text "1" yields true, so a stored "true" reads as false. The default is
        // turned into "1" or "0" so that it compares the same way if getDBValue falls back to it.
        return "1".equals(getDBValue(key, (defValue ? "1" : "0")));
    }

    /**
     * Empties OnlineDataConfig first, then this store.
     */
    public static void clearDBValue() {
        OnlineDataConfig.clear();
        clear();
    }

    public static void clear() {
        clear(ID);
    }

    public static SharedPreferences getSharedPref() {
        return getSharedPref(ID);
    }

    public static void setDBValue(String key, String value) {
        setString(ID, key, value);
    }

}
