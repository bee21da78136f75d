/*
 * Converts using the density of the app context's resources. dp2px and dpToPx only forward to
 * dip2px, and dipToPx returns the unrounded float.
 */
package com.evmeto.lib.utils;

/**
 * dp and sp to pixels with the app's display metrics, rounded.
 */
public class DYDensityUtils {
    public static int dip2px(float dp) {
        return Math.round(dipToPx(dp));
    }

    public static int dp2px(float dp) {
        return dip2px(dp);
    }

    public static int dpToPx(float dp) {
        return dip2px(dp);
    }

    /**
     * At density 2.75, 3 dp gives 8.25 here, and dip2px rounds that to 8.
     */
    public static float dipToPx(float dp) {
        return dp * DYLibUtilsConfig.getAppContext().getResources().getDisplayMetrics().density;
    }

    public static int sp2px(float sp) {
        return Math.round(sp * DYLibUtilsConfig.getAppContext().getResources().getDisplayMetrics().scaledDensity);
    }
}
