package com.evmeto.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Versions of this app and of other installed packages.
 */
public class DYAppUtils {
    /** versionCode of an installed package, -999 when it is not installed. */
    public static int getVersionCode(String packageName) {
        try {
            return DYLibUtilsConfig.getAppContext().getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -999;
        }
    }

    public static String getVersionName() {
        Context context = DYLibUtilsConfig.getAppContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
