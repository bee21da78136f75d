package com.evmeto.lib.base;

import android.app.Application;
import android.content.Context;

/**
 * Process-wide environment: the application and the debug flag. The host sets them once at start
 * (all three context fields hold the application, the two debug flags follow isDebug).
 */
public class DYEnvConfig {
    public static Application application;
    public static Context context;
    public static Context appContext;
    public static boolean isDebug;
    public static boolean DEBUG;
    public static boolean debug;
}
