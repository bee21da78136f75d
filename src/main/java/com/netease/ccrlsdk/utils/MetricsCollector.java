package com.netease.ccrlsdk.utils;

/** Collection of live metrics; the SDK never starts one, and teardown stops any. */
public final class MetricsCollector {

    private static final MetricsCollector INSTANCE = new MetricsCollector();
    private boolean running;

    public static MetricsCollector getInstance() {
        return INSTANCE;
    }

    public void stop() {
        running = false;
    }
}
