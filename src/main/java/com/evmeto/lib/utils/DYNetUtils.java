/*
 * Each method asks the app context's ConnectivityManager for the current active NetworkInfo, and
 * treats a missing manager or no active network as offline. getNetworkType maps a connected
 * network's type to a short label, and getNetworkName prefers the subtype name and otherwise falls
 * back to that label. isConnected and isNetworkConnected perform the same check, while
 * isNetworkAvailable tests availability instead of connection.
 */
package com.evmeto.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state from the ConnectivityManager.
 */
public class DYNetUtils {
    private static NetworkInfo activeInfo() {
        ConnectivityManager cm = (ConnectivityManager) DYLibUtilsConfig.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** "wifi", "mobile", "other", or "none" when offline. */
    public static String getNetworkType() {
        NetworkInfo info = activeInfo();
        // A network that exists but is not yet connected is reported as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }

    /** Subtype name of a mobile network (e.g. "LTE"), else the type name. */
    public static String getNetworkName() {
        NetworkInfo info = activeInfo();
        // Unlike getNetworkType, having no active network yields "" here rather than "none".
        if (info == null) {
            return "";
        }
        String sub = info.getSubtypeName();
        // An empty subtype name falls back to the type label, such as "wifi". A network that is
        // active but not connected and has an empty subtype gives "none".
        return sub == null || sub.isEmpty() ? getNetworkType() : sub;
    }

    public static boolean isConnected() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeInfo();
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected() {
        return isConnected();
    }
}
