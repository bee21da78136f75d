/*
 * Runs Runnables on the main thread through one shared Handler bound to the main Looper. post and
 * postDelayed always queue the work, and removeCallbacks drops queued posts of that same Runnable
 * instance. runOnMainThread runs the work at once when the caller is already on the main thread,
 * and queues it otherwise.
 */
package com.netease.cc.utils.thread;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread. */
public final class MainThreadHelper {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        HANDLER.post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        HANDLER.postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(Runnable r) {
        HANDLER.removeCallbacks(r);
    }

    public static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            HANDLER.post(r);
        }
    }

    public static void runOnUiThread(Runnable r) {
        runOnMainThread(r);
    }
}
