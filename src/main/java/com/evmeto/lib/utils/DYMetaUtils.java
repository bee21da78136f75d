/*
 * Reads one meta-data value from the manifest application entry of the given context's own
 * package.
 */
package com.evmeto.lib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class DYMetaUtils {
    /** A manifest application meta-data value as text, or null when absent. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If there is no metaData bundle or no such key, the result is null. A stored number
            // such as 12345 comes back as the text "12345" through String.valueOf.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
