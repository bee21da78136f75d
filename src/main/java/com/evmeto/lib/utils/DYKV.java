/*
 * Caches one DYKV per name in a static map, so every getInstance call with the same name shares
 * one SharedPreferences wrapper, and the mode only counts on the first call for that name. Writes
 * use apply, so the memory copy updates at once and the disk write is queued. The read methods
 * differ only in what they return for a missing key: null, "" or the caller's default.
 */
package com.evmeto.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Key-value store over SharedPreferences, one file per name. Mode 2 asks for a store that other
 * processes of the app also read; it uses MODE_MULTI_PROCESS.
 */
public class DYKV {
    private static final String DEFAULT_NAME = "dykv_default";
    /**
     * Guarded by the synchronized getInstance. A later call with the same name but a different
     * mode gets the cached store, not a new one.
     */
    private static final Map<String, DYKV> stores = new HashMap<>();
    /**
     * Optional: when init was never called, getInstance falls back to the DYLibUtilsConfig
     * context.
     */
    private static Context context;
    private final SharedPreferences sp;

    private DYKV(SharedPreferences sp) {
        this.sp = sp;
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static DYKV getInstance() {
        return getInstance(DEFAULT_NAME, 1);
    }

    @SuppressWarnings("deprecation")
    public static synchronized DYKV getInstance(String name, int mode) {
        DYKV kv = stores.get(name);
        if (kv == null) {
            Context ctx = context != null ? context : DYLibUtilsConfig.getAppContext();
            // Any mode other than 2, including the 1 passed by getInstance() and with, gives a
            // private store.
            int spMode = mode == 2 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
            kv = new DYKV(ctx.getSharedPreferences(name, spMode));
            stores.put(name, kv);
        }
        return kv;
    }

    public static DYKV with(String name) {
        return getInstance(name, 1);
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public String get(String key) {
        return sp.getString(key, null);
    }

    public String getOrDefault(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void clear() {
        sp.edit().clear().apply();
    }
}
