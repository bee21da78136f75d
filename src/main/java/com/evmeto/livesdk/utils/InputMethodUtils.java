/*
 * Switches an overlay window between accepting and refusing input focus, and shows or hides the
 * soft keyboard. showSoftInputWithFocus and disableImeFocus each overwrite the window's flags and
 * push them with updateViewLayout, so the view must already be added to that WindowManager. Each
 * call undoes the other's focus setting.
 */
package com.evmeto.livesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘显示工具
 */
public class InputMethodUtils {

    /**
     * 显示软键盘，并使输入框获得焦点
     *
     * @param targetView 输入框
     * @param wm         WindowManager
     * @param layout     WindowManager.LayoutParams
     * @param v          需更新的视图
     */
    public static void showSoftInputWithFocus(final View targetView, WindowManager wm, WindowManager.LayoutParams layout,
                                              View v) {
        targetView.requestFocus();
        // Assigning flags replaces all of them, which drops the FLAG_NOT_FOCUSABLE set by
        // disableImeFocus, so the window can take focus before the keyboard is asked for.
        layout.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        wm.updateViewLayout(v, layout);
        Handler handler = new Handler(Looper.getMainLooper());
        // The keyboard request runs on the main thread 100 ms later, after the layout update has
        // been submitted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) targetView.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(targetView, 0);
            }
        }, 100);
    }

    /**
     * 隐藏软键盘
     *
     * @param activity
     */
    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (focus == null) {
            return;
        }
        imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 使窗口不可获得焦点
     *
     * @param wm         WindowManager
     * @param layout     WindowManager.LayoutParams
     * @param v          需更新的视图
     */
    public static void disableImeFocus(WindowManager wm, WindowManager.LayoutParams layout, View v) {
        // This replaces any earlier flags, including FLAG_NOT_TOUCH_MODAL from
        // showSoftInputWithFocus; FLAG_NOT_FOCUSABLE stops the window from taking focus.
        layout.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wm.updateViewLayout(v, layout);
    }
}
