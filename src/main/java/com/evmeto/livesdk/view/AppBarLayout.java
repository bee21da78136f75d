/*
 * A vertical LinearLayout that stores offset listeners and calls them on request. It computes no
 * offsets itself, so other code must call dispatchOffsetUpdates with the vertical offset.
 */
package com.evmeto.livesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 可折叠的顶部栏：记录偏移监听，偏移变化时通知
 */
public class AppBarLayout extends LinearLayout {

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    private final List<OnOffsetChangedListener> listeners = new ArrayList<>();

    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        // Null and already-registered listeners are ignored, so each listener is called at most
        // once per dispatch.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public int getTotalScrollRange() {
        // The range is the current full height, which is 0 before layout.
        return getHeight();
    }

    public void dispatchOffsetUpdates(int offset) {
        // Iterates over a copy so that a listener added during a callback does not break the loop.
        for (OnOffsetChangedListener listener : new ArrayList<>(listeners)) {
            listener.onOffsetChanged(this, offset);
        }
    }
}
