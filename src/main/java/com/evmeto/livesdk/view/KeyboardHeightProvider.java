/*
 * Measures the soft keyboard height with a zero-width, full-height PopupWindow whose window
 * resizes with the input method. The caller calls start once the activity's content view is
 * attached, sets an observer, and calls close to stop reports and dismiss the popup. On each
 * global layout of the popup, the code compares the screen height with the bottom of the visible
 * frame and reports the difference only when it has changed.
 */
package com.evmeto.livesdk.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 软键盘高度：一个不可见的 PopupWindow 铺满窗口，随输入法缩放，布局变化时比较可见区域与屏幕高度
 */
public class KeyboardHeightProvider extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardHeightObserver {
        void onKeyboardHeightChanged(int height, int orientation);
    }

    private final Activity activity;
    private final View popupView;
    private KeyboardHeightObserver observer;
    /**
     * Starts at -1 so that the first measured height is reported unless that height is itself -1.
     */
    private int lastHeight = -1;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;
        popupView = new View(activity);
        setContentView(popupView);
        // ADJUST_RESIZE makes the popup's window shrink when the keyboard appears, which is what
        // moves rect.bottom. INPUT_METHOD_NEEDED keeps the popup interacting with the input
        // method.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Zero width keeps the popup invisible and out of the way of the activity's content.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void start() {
        View parent = activity.findViewById(android.R.id.content);
        // Showing the popup needs a window token. A call made before the content view is attached
        // does nothing, so start must be called again later.
        if (!isShowing() && parent != null && parent.getWindowToken() != null) {
            showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void close() {
        observer = null;
        dismiss();
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // Example: a screen height of 2000 and a visible frame bottom of 1200 give a keyboard
        // height of 800; a bottom of 2000 gives 0.
        int height = screenHeight - rect.bottom;
        if (height != lastHeight) {
            lastHeight = height;
            if (observer != null) {
                int orientation = activity.getResources().getConfiguration().orientation;
                // Any orientation other than portrait, including undefined, is reported as
                // landscape.
                observer.onKeyboardHeightChanged(height, orientation == Configuration.ORIENTATION_PORTRAIT
                        ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE);
            }
        }
    }
}
