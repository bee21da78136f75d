/*
 * A SwipeRefreshLayout that never calls the normal dispatch, so neither it nor its children react
 * to touch input.
 */
package com.evmeto.livesdk.view;

import android.content.Context;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class SimpleRefreshLayout extends SwipeRefreshLayout {

    public SimpleRefreshLayout(Context context) {
        super(context);
    }

    // consumes every touch event without dispatching it further
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return true;
    }

}
