/*
 * Tests whether a point lies inside a view's global visible rectangle; null, hidden or disabled
 * views always give false.
 */
package com.netease.ccrlsdk.live.roomcontrollers.floatwin.util;

import android.graphics.Rect;
import android.view.View;

public final class ViewHitTest {
    public static boolean isPointInView(View view, int x, int y) {
        if (view != null && view.getVisibility() == View.VISIBLE && view.isEnabled()) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            return rect.contains(x, y);
        }
        return false;
    }
}
