/*
 * Builder for the ad plug-in's init. The setters store values and return this for chaining, and
 * start hands them all to DynamicLoaderFactory.load. That factory creates a loader only when none
 * exists, so settings given to a later start are dropped until destroy clears it.
 */
package com.netease.leihuo.tracker.internal;

import android.content.Context;

import com.netease.leihuo.tracker.AdTracker;
import com.netease.leihuo.tracker.InitializeListener;
import com.netease.leihuo.tracker.internal.dynamicloading.DynamicLoaderFactory;

/**
 * Collects the init settings, then has the factory load the ad plug-in with them.
 */
public class InitializerImpl implements AdTracker.Initializer {

    private final Context context;
    public String appId;
    private String appKey;
    private InitializeListener listener;
    private boolean debug;

    public InitializerImpl(Context context) {
        // Keeps the application context when there is one, so an activity passed in is not held
        // for the loader's lifetime.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public AdTracker.Initializer setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    @Override
    public AdTracker.Initializer setListener(InitializeListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public AdTracker.Initializer setDebug(boolean enable) {
        this.debug = enable;
        return this;
    }

    @Override
    public void start() {
        DynamicLoaderFactory.load(context, appId, appKey, debug, listener);
    }
}
