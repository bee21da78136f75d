package com.evmeto.lib.dylog;

/**
 * 日志库包装类
 */
public class DYLog {
    public static void init() {
    }

    public static void verbose(String tag, String msg) {

    }

    /**
     * args is one Object, not varargs; DYLogSdk.debugFormat passes its whole argument array as
     * this single value.
     */
    public static void verboseWithArgs(String tag, String format, Object args) {

    }

    public static void setEnabled(boolean isEnabled) {

    }

    public static void info(String tag, String msg) {

    }

    public static void infoWithArgs(String tag, String format, Object args) {

    }

    public static void warn(String tag, String msg) {

    }

    public static void warnWithArgs(String tag, String format, Object args) {

    }

    public static void debug(String tag, String msg) {

    }

    public static void debugWithArgs(String tag, String format, Object args) {

    }

    public static void error(String tag, String msg) {

    }

    public static void errorWithArgs(String tag, String format, Object args) {

    }

    public static void wtf(String tag, String msg) {

    }

    public static void wtfWithArgs(String tag, String format, Object args) {

    }
}
