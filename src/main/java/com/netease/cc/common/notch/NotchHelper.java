package com.netease.cc.common.notch;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.netease.cc.utils.app.AppContextHolder;

/** Tells whether the screen has a cutout (notch), from the top activity's window insets. */
public final class NotchHelper {

    private static boolean hasNotch;

    /** Reads the cutout of the current top activity (API 28+); older systems report none. */
    public static void selectStrategy() {
        hasNotch = false;
        Activity activity = AppContextHolder.getTopActivity();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity == null || activity.getWindow() == null) {
            return;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        hasNotch = cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    public static boolean hasNotch() {
        return hasNotch;
    }
}
