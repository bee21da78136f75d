package com.dallevex.hysignal.util;

import android.util.Log;

/**
 * Log helper of the signal modules, with String.format arguments.
 */
public class HySignalLog {

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }
}
