/*
 * Each call reads DYEnvConfig.isDebug again, so changing the flag takes effect at once, and
 * String.valueOf turns a null message into "null".
 */
package com.orhanobut.logger;

import android.util.Log;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * Logging facade over android.util.Log; debug and verbose lines only while DYEnvConfig.isDebug.
 */
public class MasterLog {
    private static final String TAG = "MasterLog";

    public static boolean isDebug() {
        return DYEnvConfig.isDebug;
    }

    public static void d(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    /**
     * Appends each extra argument after one space, so d("T", "a", 1, null) logs "a 1 null"; the
     * line is built only in debug.
     */
    public static void d(String tag, String msg, Object... args) {
        if (isDebug()) {
            StringBuilder line = new StringBuilder(String.valueOf(msg));
            for (Object arg : args) {
                line.append(' ').append(arg);
            }
            Log.d(tag, line.toString());
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug()) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    /**
     * Info, warning and error lines are written whatever the debug flag says.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
