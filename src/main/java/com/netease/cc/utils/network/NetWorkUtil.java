/*
 * Reads the active network from ConnectivityManager to tell whether it is connected and what kind
 * it is, keeping the last kind found in a public static field.
 */
package com.netease.cc.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Active network state. */
public final class NetWorkUtil {

    /** Last network type seen by getNetworkType. */
    public static String networkType = "unknown";

    /**
     * A null context or a missing service gives null, which both callers treat as not connected.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Returns "none", "wifi", "mobile" or "other"; the static field keeps this value until the
     * next call and holds "unknown" before the first one.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            networkType = "none";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            networkType = "wifi";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            networkType = "mobile";
        } else {
            networkType = "other";
        }
        return networkType;
    }
}
