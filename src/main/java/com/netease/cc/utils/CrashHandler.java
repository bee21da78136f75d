package com.netease.cc.utils;

import com.netease.cc.common.log.CLog;

/** Logs an uncaught exception to the log file, then hands it to the previous handler. */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        CLog.e("CrashHandler", "uncaught in " + thread.getName(), e);
        CLog.flush(true);
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, e);
        }
    }
}
