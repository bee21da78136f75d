/*
 * Thin wrappers over android.util.Log: debug, info and error write under one fixed tag, while the
 * WithTag variants use the tag the caller passes.
 */
package com.evmeto.livesdk.utils;

import android.util.Log;

public final class LogUtil {

    private static final boolean debug = true;
    private static final String TAG = "DouyuLiveSDK";
    public static boolean enabled = true;

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void errorWithTag(String tag,String msg) {
        Log.e(tag, msg);
    }

    public static void infoWithTag(String tag,String msg) {
        Log.i(tag, msg);

    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debugWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }


}
