package com.evmeto.lib.utils;

import android.content.Context;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * Context the utilities read: the application context of DYEnvConfig.
 */
public class DYLibUtilsConfig {
    public static Context getAppContext() {
        return DYEnvConfig.appContext;
    }
}
