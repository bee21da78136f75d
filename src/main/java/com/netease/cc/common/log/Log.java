/*
 * Prints records to the Android log. For calls given toFile as true, it also forwards those at or
 * above a settable threshold to CLog.toFile, which passes them to the installed Logger. LEVEL ties
 * each named level to its Level number, and every v, d, i, w and e overload funnels into print.
 */
package com.netease.cc.common.log;

/** Console log; lines marked for the file also go to the CLog logger when at or above the file level. */
public class Log {

    public enum LEVEL {
        VERBOSE(Level.VERBOSE), DEBUG(Level.DEBUG), INFO(Level.INFO), WARN(Level.WARN), ERROR(Level.ERROR);

        public final int priority;

        LEVEL(int priority) {
            this.priority = priority;
        }
    }

    /**
     * The default is INFO, so even with toFile set, DEBUG and VERBOSE records reach only the
     * console.
     */
    private static int logToFileMinLevel = Level.INFO;

    public static void setLogToFileMinLevel(int level) {
        logToFileMinLevel = level;
    }

    static void print(LEVEL level, String tag, String msg, Throwable t, boolean toFile) {
        // A null message prints as empty text, and a throwable's stack trace follows it on a new
        // line.
        String text = msg == null ? "" : msg;
        if (t != null) {
            text = text + '\n' + android.util.Log.getStackTraceString(t);
        }
        // A null tag is printed as the text "null", since String.valueOf turns it into that.
        android.util.Log.println(level.priority, String.valueOf(tag), text);
        if (toFile && level.priority >= logToFileMinLevel) {
            // The Logger receives the original message and the throwable separately, not the
            // console text with the trace already joined.
            CLog.toFile(level, tag, msg, t);
        }
    }

    public static String getStackTraceString(Throwable t) {
        return android.util.Log.getStackTraceString(t);
    }

    public static void v(String tag, String msg) { print(LEVEL.VERBOSE, tag, msg, null, false); }
    public static void d(String tag, String msg) { print(LEVEL.DEBUG, tag, msg, null, false); }
    public static void i(String tag, String msg) { print(LEVEL.INFO, tag, msg, null, false); }
    public static void w(String tag, String msg) { print(LEVEL.WARN, tag, msg, null, false); }
    public static void e(String tag, String msg) { print(LEVEL.ERROR, tag, msg, null, false); }
    public static void v(String tag, String msg, boolean toFile) { print(LEVEL.VERBOSE, tag, msg, null, toFile); }
    public static void d(String tag, String msg, boolean toFile) { print(LEVEL.DEBUG, tag, msg, null, toFile); }
    public static void i(String tag, String msg, boolean toFile) { print(LEVEL.INFO, tag, msg, null, toFile); }
    public static void w(String tag, String msg, boolean toFile) { print(LEVEL.WARN, tag, msg, null, toFile); }
    public static void e(String tag, String msg, boolean toFile) { print(LEVEL.ERROR, tag, msg, null, toFile); }
    public static void e(String tag, boolean toFile) { print(LEVEL.ERROR, tag, "", null, toFile); }
    public static void e(String tag, Throwable t, boolean toFile) { print(LEVEL.ERROR, tag, "", t, toFile); }
    public static void e(String tag, String msg, Throwable t, boolean toFile) { print(LEVEL.ERROR, tag, msg, t, toFile); }
    public static void w(String tag, String msg, Throwable t, boolean toFile) { print(LEVEL.WARN, tag, msg, t, toFile); }
}
