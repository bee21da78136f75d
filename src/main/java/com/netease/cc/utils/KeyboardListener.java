/*
 * Detects soft keyboard show and hide from global layout passes, and offers static helpers that
 * show or hide the input method. onGlobalLayout measures how much of the root view the visible
 * window frame leaves uncovered and subtracts any navigation bar. It flips keyboardShown only when
 * that gap crosses one fifth of the screen height, calling onKeyboardShown or onKeyboardHidden
 * once per change. rootView and observers are dereferenced during a layout pass, so they need
 * values before this listener receives one.
 */
package com.netease.cc.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.AppResHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public final class KeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private int keyboardHeight;
    private boolean keyboardShown;
    private WeakReference<Activity> activityRef;

    private List<Object> observers;
    private View rootView;

    @Override
    public void onGlobalLayout() {
        DisplayMetrics metrics = AppResHelper.getDisplayMetrics();
        // Without metrics screenHeight is -1 and the threshold becomes 0 by integer division, so
        // any positive gap counts as a keyboard.
        int screenHeight = metrics != null ? metrics.heightPixels : -1;

        int keyboardRatio = 5;
        // Example: a 2000 px screen gives a 400 px threshold.
        int keyboardHeightThresh = screenHeight / keyboardRatio;

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // Gap between the root view bottom and the visible frame bottom; e.g. a root height of
        // 2000 and a visible bottom of 1200 give 800.
        int heightDifference = rootView.getRootView().getHeight() - r.bottom;
        // subtract the navigation bar height
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            int navigationBarHeight = 0;
            // Skipped when the activity is gone or destroyed, which leaves navigationBarHeight at
            // 0.
            if (activityRef != null && activityRef.get() != null && !activityRef.get().isDestroyed()) {
                Activity activity = activityRef.get();
                DisplayMetrics dm = new DisplayMetrics();
                int heightApplication = 0; //应用的高度
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                heightApplication = dm.heightPixels;

                int heightReal = 0; //整个屏幕的高度
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                heightReal = dm.heightPixels;

                // Real metrics include system decorations and plain metrics do not; e.g. a real
                // height of 2160 and an application height of 2040 give a 120 px bar.
                if (heightReal > heightApplication) {
                    navigationBarHeight = heightReal - heightApplication;
                }
            }
            heightDifference = heightDifference - navigationBarHeight;
        }

        // A gap exactly equal to the threshold changes nothing, and repeated passes in the same
        // state do not notify again.
        if (!keyboardShown && heightDifference > keyboardHeightThresh) {
            keyboardShown = true;
            onKeyboardShown(heightDifference);
        } else if (keyboardShown && heightDifference < keyboardHeightThresh) {
            keyboardShown = false;
            onKeyboardHidden();
        }
    }

    public static void showSoftKeyboard(View editText) {
        if (editText == null) {
            return;
        }

        try {
            InputMethodManager imManager = (InputMethodManager) AppContextHolder.getApplication()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imManager == null) {
                return;
            }

            // SHOW_FORCED asks the input method to show even without an explicit user request; any
            // failure is logged and swallowed.
            imManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            Log.e("hideSoftKeyBoard", e, true);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            InputMethodManager imManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imManager == null) {
                return;
            }

            // The window token comes from the focused view, so with no focused view nothing is
            // hidden.
            View view = activity.getCurrentFocus();
            if (view == null) {
                return;
            }
            imManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e("hideSoftKeyBoard", e, true);
        }
    }

    public static void hideSoftKeyboardForView(View view) {
        if (view == null) {
            return;
        }

        // Unlike the other helpers this has no try/catch, so exceptions reach the caller.
        InputMethodManager imManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imManager != null) {
            imManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void onKeyboardShown(int height) {
        // Keeps the last measured keyboard height.
        keyboardHeight = height;
        for (Object listener : observers) {
        }
    }

    private void onKeyboardHidden() {
        for (Object listener : observers) {
        }
    }
}
