/*
 * Base click listener that forwards only spaced-out clicks to onSingleClick.
 */
package com.netease.cc.common.ui;

import android.os.SystemClock;
import android.view.View;

// Ignores a click that follows the previous one within 600 ms.
public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        boolean doubleClick = isDoubleClick(this.lastClickTime, now);
        // The time is stored even for ignored clicks. With clicks at 1000, 1500 and 2200 ms, the
        // second is dropped (500 ms gap) and the third passes (700 ms gap).
        this.lastClickTime = now;
        if (!doubleClick) {
            onSingleClick(v);
        }
    }

    public static boolean isDoubleClick(long lastClick, long currentClick) {
        return currentClick - lastClick <= 600;
    }

    public abstract void onSingleClick(View view);
}
