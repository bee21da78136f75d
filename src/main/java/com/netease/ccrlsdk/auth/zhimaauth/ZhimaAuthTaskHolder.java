package com.netease.ccrlsdk.auth.zhimaauth;

/** What to run when the real-name screen ends: the caller's success and failure tasks. */
public final class ZhimaAuthTaskHolder {

    private static Runnable successTask;
    private static RealNameAuthHelper.AuthFailureTask failureTask;

    public static void setSuccessTask(Runnable task) {
        successTask = task;
    }

    public static void setFailureTask(RealNameAuthHelper.AuthFailureTask task) {
        failureTask = task;
    }

    /** Runs the success task once and forgets both. */
    static void succeed() {
        Runnable task = successTask;
        clear();
        if (task != null) {
            task.run();
        }
    }

    /** Runs the failure task once and forgets both. */
    static void fail() {
        Runnable task = failureTask;
        clear();
        if (task != null) {
            task.run();
        }
    }

    static void clear() {
        successTask = null;
        failureTask = null;
    }
}
