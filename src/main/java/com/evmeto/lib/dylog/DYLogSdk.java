package com.evmeto.lib.dylog;

/**
 * 日志打印sdk
 */
public class DYLogSdk {
    /**
     * 构造输出日志
     */
    public static LogBuilder buildLog(String key, Object log) {
        // Starts a builder holding one entry; chain put calls to add more. The value is stored as
        // text, and null is stored as "null".
        LogBuilder builder = new LogBuilder();
        builder.put(key, log);
        return builder;
    }

    public static void debug(String tag, String message) {
        // A null message is dropped silently; the tag is passed on unchecked.
        if (message != null) {
            DYLog.debug(tag, message);
        }
    }

    public static void debugFormat(String tag, String message, Object... args) {
        if (message != null) {
            // The varargs array reaches DYLog as one Object argument.
            DYLog.debugWithArgs(tag, message, args);
        }
    }

    public static void error(String tag, String message) {
        if (message != null) {
            DYLog.error(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (message != null) {
            DYLog.warn(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (message != null) {
            DYLog.info(tag, message);
        }
    }
}
