/*
 * Formats printf-style messages and routes them to the installed Logger, falling back to the
 * console until setLogger has been called. Log also forwards its file-marked records here through
 * toFile, which drops them while no Logger is set.
 */
package com.netease.cc.common.log;

import java.util.IllegalFormatException;

/** Formatting log front end: console, and the installed Logger's appenders once one is set. */
public class CLog {

    private static volatile Logger logger;

    public static void setLogger(Logger newLogger) {
        logger = newLogger;
    }

    public static void flush(boolean sync) {
        // Reading the volatile field once keeps the null check and the call on the same Logger if
        // setLogger runs concurrently.
        Logger current = logger;
        if (current != null) {
            current.flush(sync);
        }
    }

    static String format(String fmt, Object... args) {
        // Without arguments the text is returned as is, so a lone percent sign in a plain message
        // is never parsed.
        if (fmt == null || args == null || args.length == 0) {
            return fmt;
        }
        try {
            return String.format(fmt, args);
        } catch (IllegalFormatException e) {
            return fmt;
        }
    }

    static void toFile(Log.LEVEL level, String tag, String msg, Throwable t) {
        Logger current = logger;
        if (current != null) {
            current.log(level, tag, msg, t);
        }
    }

    private static void log(Log.LEVEL level, String tag, String msg, Throwable t) {
        Logger current = logger;
        if (current != null) {
            current.log(level, tag, msg, t);
        } else {
            Log.print(level, tag, msg, t, false);
        }
    }

    public static void d(String tag, String fmt, Object... args) { log(Log.LEVEL.DEBUG, tag, format(fmt, args), null); }
    public static void i(String tag, String fmt, Object... args) { log(Log.LEVEL.INFO, tag, format(fmt, args), null); }
    public static void w(String tag, String fmt, Object... args) { log(Log.LEVEL.WARN, tag, format(fmt, args), null); }
    public static void e(String tag, String fmt, Object... args) { log(Log.LEVEL.ERROR, tag, format(fmt, args), null); }
    public static void e(String tag, Throwable t) { log(Log.LEVEL.ERROR, tag, "", t); }
    public static void e(String tag, String fmt, Throwable t, Object... args) { log(Log.LEVEL.ERROR, tag, format(fmt, args), t); }
    public static void w(String tag, String fmt, Throwable t, Object... args) { log(Log.LEVEL.WARN, tag, format(fmt, args), t); }
}
