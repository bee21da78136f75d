/*
 * On each layout pass where the watched view is shown, compares the window's visible frame with
 * the display size, reports whether the soft keyboard is visible, and reports the area left for
 * the view.
 */
package com.unity3d.player;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

final class g$1 implements ViewTreeObserver.OnGlobalLayoutListener {
    final g val$b;
    final View val$a;
    g$1(g owner, View view) {
        val$b = owner;
        val$a = view;
    }
    public final void onGlobalLayout() {
        if(!val$a.isShown()) {
            return;
        }
        Rect soft_input_rect = new Rect();
        g.a(val$b).getWindowVisibleDisplayFrame(soft_input_rect);
        int[] location = new int[2];
        g.a(val$b).getLocationOnScreen(location);
        // x is the frame's left edge relative to g.a(val$b) on screen, and y is the visible height
        // minus the watched view's height.
        Point soft_input_point = new Point(soft_input_rect.left - location[0], soft_input_rect.height() - val$a.getHeight());
        Point window_size = new Point();
        val$b.getWindow().getWindowManager().getDefaultDisplay().getSize(window_size);
        int offset = g.a(val$b).getHeight() - window_size.y;
        int top = g.a(val$b).getHeight() - soft_input_point.y;
        // This reduces to "hidden only when the visible frame height equals the display height":
        // display 1920 and frame 1920 give hidden, while frame 1100 gives visible.
        if(top != offset + val$a.getHeight()) {
            g.a(val$b).reportSoftInputIsVisible(true);
        }
        else {
            g.a(val$b).reportSoftInputIsVisible(false);
        }

        g.a(val$b).reportSoftInputArea(new Rect(soft_input_point.x, soft_input_point.y, val$a.getWidth(), top));
    }
}
