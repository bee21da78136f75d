package com.netease.leihuo.tracker.internal.dynamicloading;

import android.content.Context;

import com.netease.leihuo.tracker.InitializeListener;

/**
 * Holds the ad plug-in once init has loaded it; until then, and after destroy, there is none.
 */
public class DynamicLoaderFactory {

    private static volatile DynamicLoader loader;

    public static synchronized void load(Context context, String appId, String appKey, boolean debug,
                                         InitializeListener listener) {
        if (loader == null) {
            loader = new DynamicLoader(context, appId, appKey, debug, listener);
        }
    }

    public static DynamicLoader getLoader() {
        return loader;
    }

    public static synchronized void destroy() {
        loader = null;
    }
}
