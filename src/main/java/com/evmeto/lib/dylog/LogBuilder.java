package com.evmeto.lib.dylog;

import org.json.JSONException;
import org.json.JSONObject;

public class LogBuilder {
    private JSONObject json;

    public LogBuilder() {
        json = new JSONObject();
    }

    public LogBuilder put(String key, Object value) {
        try {
            // Values are stored as their toString text, and null as the string "null". Putting an
            // existing key replaces its earlier value.
            json.put(key, value == null ? "null" : value.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public String build() {
        return json == null ? "" : json.toString();
    }

    public String passThrough(String msg) {
        return msg;
    }
}
