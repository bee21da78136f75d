/*
 * On update, replaces the stored table of result code to text. getTip looks up a code by its
 * decimal string and falls back to the given default.
 */
package com.netease.cc.common.config;

import android.content.Context;

import com.netease.cc.kv.KVBaseConfig;

import org.json.JSONObject;

import java.util.Iterator;

/** Server result code to tip text, from the online "stringtable" ({"data":{"<code>":"<text>"}} or flat). */
public class StringTableConfig extends KVBaseConfig {

    public static final String ID = "com.netease.cc.config.string_table";

    /**
     * updateStringTable is an instance method, so this single instance is what callers use for it;
     * getTip is static.
     */
    private static final StringTableConfig INSTANCE = new StringTableConfig();

    public static StringTableConfig getInstance() {
        return INSTANCE;
    }

    public boolean updateStringTable(Context context, JSONObject json) {
        if (json == null) {
            return false;
        }
        JSONObject table = json.optJSONObject("data") != null ? json.optJSONObject("data") : json;
        // The table is cleared first, so a code left out of a new table falls back to the default.
        clear(ID);
        for (Iterator<String> keys = table.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString turns non-string values into text. For example, {"data":{"101":"busy"}}
            // makes getTip(101, def) return "busy".
            setString(ID, key, table.optString(key));
        }
        return true;
    }

    public static String getTip(int result, String def) {
        return getString(ID, String.valueOf(result), def);
    }
}
