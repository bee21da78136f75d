// Stand-in for the MMKV key-value store, whose native library (libmmkv) cannot load on the JVM: one
// in-memory map per id, also usable as SharedPreferences and its Editor (writes apply at once).
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MMKV implements SharedPreferences, SharedPreferences.Editor {

    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private static final Map<String, MMKV> INSTANCES = new ConcurrentHashMap<>();
    private static String rootDir;

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static String initialize(Context context) {
        return initialize(context.getFilesDir().getAbsolutePath() + "/mmkv", null);
    }

    /**
     * Only records the directory and ignores the loader. MMKV itself loads its native library
     * here, through the loader when one is given; this stub loads nothing.
     */
    public static String initialize(String dir, LibLoader loader) {
        rootDir = dir;
        return rootDir;
    }

    public static MMKV mmkvWithID(String id) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return INSTANCES.computeIfAbsent(id, key -> new MMKV());
    }

    private Object get(String key, Object def) {
        Object value = values.get(key);
        return value == null ? def : value;
    }

    private boolean put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return true;
    }

    public boolean encode(String key, boolean value) { return put(key, value); }
    public boolean encode(String key, int value) { return put(key, value); }
    public boolean encode(String key, long value) { return put(key, value); }
    public boolean encode(String key, float value) { return put(key, value); }
    public boolean encode(String key, double value) { return put(key, value); }
    public boolean encode(String key, String value) { return put(key, value); }

    public boolean decodeBool(String key, boolean def) { return (Boolean) get(key, def); }
    public int decodeInt(String key, int def) { return ((Number) get(key, def)).intValue(); }
    public long decodeLong(String key, long def) { return ((Number) get(key, def)).longValue(); }
    public float decodeFloat(String key, float def) { return ((Number) get(key, def)).floatValue(); }
    public double decodeDouble(String key, double def) { return ((Number) get(key, def)).doubleValue(); }
    public String decodeString(String key, String def) { return (String) get(key, def); }

    public void removeValueForKey(String key) { values.remove(key); }

    public void clearAll() { values.clear(); }

    // SharedPreferences
    @Override public Map<String, ?> getAll() { return new HashMap<>(values); }
    @Override public String getString(String key, String def) { return decodeString(key, def); }
    @SuppressWarnings("unchecked")
    @Override public Set<String> getStringSet(String key, Set<String> def) { return (Set<String>) get(key, def); }
    @Override public int getInt(String key, int def) { return decodeInt(key, def); }
    @Override public long getLong(String key, long def) { return decodeLong(key, def); }
    @Override public float getFloat(String key, float def) { return decodeFloat(key, def); }
    @Override public boolean getBoolean(String key, boolean def) { return decodeBool(key, def); }
    @Override public boolean contains(String key) { return values.containsKey(key); }
    @Override public Editor edit() { return this; }
    /**
     * Both listener calls do nothing in this stub, and getAll above returns a copy of the map.
     * MMKV itself throws UnsupportedOperationException for all three.
     */
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { }

    // Editor
    @Override public Editor putString(String key, String value) { put(key, value); return this; }
    @Override public Editor putStringSet(String key, Set<String> value) { put(key, value == null ? null : new HashSet<>(value)); return this; }
    @Override public Editor putInt(String key, int value) { put(key, value); return this; }
    @Override public Editor putLong(String key, long value) { put(key, value); return this; }
    @Override public Editor putFloat(String key, float value) { put(key, value); return this; }
    @Override public Editor putBoolean(String key, boolean value) { put(key, value); return this; }
    @Override public Editor remove(String key) { values.remove(key); return this; }
    @Override public Editor clear() { values.clear(); return this; }
    @Override public boolean commit() { return true; }
    @Override public void apply() { }
}
