/*
 * Log helpers for the live modules, each passing straight to android.util.Log at one level.
 */
package com.duowan.auk.util;

import android.util.Log;

/**
 * Log helper of the live modules.
 */
public class L {

    public static void error(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" rather than passing null to
        // Log.
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, Throwable t) {
        // Logs the throwable's text as the message and passes it again, so its stack trace is
        // printed too.
        Log.e(tag, String.valueOf(t), t);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
