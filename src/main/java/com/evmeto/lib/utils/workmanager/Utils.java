/*
 * Package helpers shared by the work manager: a debug flag seeded from DYEnvConfig.isDebug, an
 * optional logger that drops messages while unset, null checks, and a walk from a Context to the
 * Activity it wraps.
 */
package com.evmeto.lib.utils.workmanager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.evmeto.lib.base.DYEnvConfig;

class Utils {

    private static final String TAG = "dyworkmanager";

    static Logger logger;

    public static boolean debug = DYEnvConfig.isDebug;

    static void log(String message){
        if(logger != null){
            logger.log(TAG, message);
        }
    }

    public static <T> T requireNonNull(T obj) {
        return requireNonNull(obj, "Argument must not be null");
    }

    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    /**
     * Follows getBaseContext through nested ContextWrappers until an Activity appears; null, or a
     * chain that ends in a non-wrapper, yields null.
     */
    public static Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }
}
