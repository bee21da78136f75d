/*
 * Sends work to the main thread through one shared Handler bound to the main Looper.
 */
package com.evmeto.livesdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程执行
 */
public class RunUIThread {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        // When the caller is already on the main thread, the runnable runs at once instead of
        // waiting in the queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }

    public static void clear() {
        // A null token removes every pending callback and message on this shared handler,
        // including those posted by other callers.
        HANDLER.removeCallbacksAndMessages(null);
    }
}
