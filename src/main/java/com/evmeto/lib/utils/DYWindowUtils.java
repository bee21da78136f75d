/*
 * The plain getters read the display metrics of the app context's resources. The Real variants
 * read the real metrics of the default display of the given context's WindowManager. The Compat
 * variants use the real value and fall back to the given context's resource metrics when that
 * value is 0.
 */
package com.evmeto.lib.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes in pixels: the app's display area and the real (full) display.
 */
public class DYWindowUtils {
    public static int getScreenWidth() {
        return DYLibUtilsConfig.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return DYLibUtilsConfig.getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getRealScreenWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    public static int getRealScreenHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    /** The real size, or the app's display size when the window service gives none. */
    public static int getRealScreenWidthCompat(Context context) {
        int width = getRealScreenWidth(context);
        // Example: if no window service is returned, the real width is 0, so this returns the
        // resources' widthPixels instead, e.g. 1080.
        return width > 0 ? width : context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getRealScreenHeightCompat(Context context) {
        int height = getRealScreenHeight(context);
        return height > 0 ? height : context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * When no window service is returned, the metrics stay as newly constructed, so width and
     * height are 0; the Compat methods test for exactly that.
     */
    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        }
        return metrics;
    }
}
