/*
 * Wraps one SharedPreferences file opened in private mode from DYEnvConfig.appContext, which must
 * be set before an instance is built. Reads pass their defaults through. putString writes
 * asynchronously with apply. edit returns a raw editor for other types, and the caller must apply
 * or commit it.
 */
package tv.douyu.misc.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * SharedPreferences of the application, by file name ("default" without one).
 */
public class SpHelper {
    private static final String DEFAULT_NAME = "default";
    private final SharedPreferences sp;

    public SpHelper() {
        this(DEFAULT_NAME);
    }

    public SpHelper(String name) {
        sp = DYEnvConfig.appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key reads as the empty string, not null.
        return sp.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public SharedPreferences.Editor edit() {
        return sp.edit();
    }
}
