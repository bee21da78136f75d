/*
 * Replaces the stored table with each top-level name of the given JSON, keeping each value as
 * text; getValue returns "" for an unknown name.
 */
package com.netease.cc.common.config;

import com.netease.cc.kv.KVBaseConfig;

import org.json.JSONObject;

import java.util.Iterator;

/** The online "jsontable": named JSON values ({"data":{"<name>":<json>}} or flat), kept as text. */
public class JsonTableConfig extends KVBaseConfig {

    public static final String ID = "com.netease.cc.config.json_table";

    public static String getValue(String name) {
        return getString(ID, name, "");
    }

    public boolean updateJsonTableConfig(JSONObject json) {
        if (json == null) {
            return false;
        }
        JSONObject table = json.optJSONObject("data") != null ? json.optJSONObject("data") : json;
        // Old entries are dropped first, so names missing from the new table disappear. An empty
        // table leaves the store empty and still returns true.
        clear(ID);
        for (Iterator<String> keys = table.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Nested values become JSON text: {"a":{"x":1}} stores "a" as {"x":1}.
            setString(ID, key, String.valueOf(table.opt(key)));
        }
        return true;
    }
}
