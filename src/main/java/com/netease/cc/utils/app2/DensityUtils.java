/*
 * Converts dp to pixels using the display density, and reads the status bar height.
 */
package com.netease.cc.utils.app2;

import android.content.Context;
import android.content.res.Resources;

public final class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        // Truncates the result: 1 dp at density 1.5 gives 1.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Adding 0.5 before the cast rounds positive values: 1 dp at density 1.5 gives 2.
     */
    public static int dipToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPxRounded(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to 24 dp when the system dimension is not found.
        return id > 0 ? res.getDimensionPixelSize(id) : dipToPx(context, 24);
    }
}
