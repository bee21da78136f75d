package com.dy.beautysdk.model;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** One beauty item: its type name and index, its package path (tag) and its parameters. */
public class ParamBundle {
    public String name;
    public int type;
    public String tag;
    public Bundle bundle = new Bundle();
    public Map<String, Object> extras = new HashMap<>();

    /** Stores the value under its own type: int, boolean, long, float, or a string (also null). */
    public void putValue(String key, Object value) {
        if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            bundle.putFloat(key, (Float) value);
        } else {
            bundle.putString(key, value == null ? null : String.valueOf(value));
        }
    }

    public void putIntArray(String key, int[] value) {
        bundle.putIntArray(key, value);
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    @Override
    public String toString() {
        return "ParamBundle{" + name + ", type=" + type + ", tag=" + tag + ", " + bundle + ", " + extras + "}";
    }
}
