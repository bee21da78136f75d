/*
 * Builds one process-wide HandlerThread on first use, starts it in the constructor, and hands out
 * its Looper so callers can create Handlers that run off the main thread.
 */
package com.evmeto.lib.utils;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * One started background HandlerThread for light work off the main thread.
 */
public class DYBackgroundLooper {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile DYBackgroundLooper instance;
    private final HandlerThread thread;

    private DYBackgroundLooper() {
        thread = new HandlerThread("DYBackgroundLooper");
        thread.start();
    }

    public static DYBackgroundLooper getInstance() {
        if (instance == null) {
            synchronized (DYBackgroundLooper.class) {
                if (instance == null) {
                    instance = new DYBackgroundLooper();
                }
            }
        }
        return instance;
    }

    public Looper getLooper() {
        return thread.getLooper();
    }
}
