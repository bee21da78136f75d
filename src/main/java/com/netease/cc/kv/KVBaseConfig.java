/*
 * Static helpers that put, get, remove and clear typed values in an MMKV store picked by mmapID,
 * looking the store up again by that ID on every call. Boolean access goes through BooleanKv, so
 * both classes read and write the same entries. Each getter returns the given default when the key
 * is absent, and getSharedPref exposes the same store through the SharedPreferences interface.
 */
package com.netease.cc.kv;

import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import java.io.Serializable;
import java.util.Locale;

public class KVBaseConfig implements Serializable {

    public static void setBoolean(String mmapID, String key, boolean value) {
        BooleanKv.putBoolean(mmapID, key, value);
    }

    /**
     * Returns a boxed Boolean, unlike BooleanKv.getBoolean; it is boxed from a primitive, so it is
     * never null.
     */
    public static Boolean getBoolean(String mmapID, String key, boolean aDefaultValue) {
        return BooleanKv.getBoolean(mmapID, key, aDefaultValue);
    }

    /**
     * Boxed Long result; an absent key yields aDefaultValue.
     */
    public static Long getLong(String mmapID, String key, long aDefaultValue) {
        MMKV mmkvWithID = MMKV.mmkvWithID(mmapID);
        return mmkvWithID.decodeLong(key, aDefaultValue);
    }

    /**
     * Key templates such as "user_%d" are formatted with the device's default locale, so numbers
     * use that locale's digits and a key built under one locale may not match one built under
     * another.
     */
    public static String formatKey(String s, Object... objects) {
        return String.format(Locale.getDefault(), s, objects);
    }


    public static void setString(String mmapID, String key, String value) {
        MMKV mmkvWithID = MMKV.mmkvWithID(mmapID);
        mmkvWithID.encode(key, value);
    }

    public static void setInt(String mmapID, String key, int value) {
        MMKV mmkvWithID = MMKV.mmkvWithID(mmapID);
        mmkvWithID.encode(key, value);
    }

    public static void setFloat(String mmapID, String key, float value) {
        MMKV mmkvWithID = MMKV.mmkvWithID(mmapID);
        mmkvWithID.encode(key, value);
    }

    public static void setDouble(String mmapID, String key, double value) {
        MMKV mmkvWithID = MMKV.mmkvWithID(mmapID);
        mmkvWithID.encode(key, value);
    }

    public static void setLong(String mmapID, String key, long value) {
        MMKV mmkvWithID = MMKV.mmkvWithID(mmapID);
        mmkvWithID.encode(key, value);
    }

    public static String getString(String mmapID, String key, String aDefaultValue) {
        MMKV mmkvWithID = MMKV.mmkvWithID(mmapID);
        return mmkvWithID.decodeString(key, aDefaultValue);
    }

    public static int getInt(String mmapID, String key, int aDefaultValue) {
        MMKV mmkvWithID = MMKV.mmkvWithID(mmapID);
        return mmkvWithID.decodeInt(key, aDefaultValue);
    }

    public static float getFloat(String mmapID, String key, float aDefaultValue) {
        MMKV mmkvWithID = MMKV.mmkvWithID(mmapID);
        return mmkvWithID.decodeFloat(key, aDefaultValue);
    }

    public static double getDouble(String mmapID, String key, double aDefaultValue) {
        MMKV mmkvWithID = MMKV.mmkvWithID(mmapID);
        return mmkvWithID.decodeDouble(key, aDefaultValue);
    }

    public static void remove(String mmapID, String key) {
        MMKV mmkvWithID = MMKV.mmkvWithID(mmapID);
        mmkvWithID.remove(key);
    }

    /**
     * clearAll drops every key in this mmapID's store, not only keys written through this class.
     */
    public static void clear(String mmapID) {
        MMKV mmkvWithID = MMKV.mmkvWithID(mmapID);
        mmkvWithID.clearAll();
    }

    /**
     * The MMKV instance itself is returned as SharedPreferences, so edits made through that
     * interface land in the same store the typed setters use.
     */
    public static SharedPreferences getSharedPref(String mmapID) {
        return MMKV.mmkvWithID(mmapID);
    }

}
