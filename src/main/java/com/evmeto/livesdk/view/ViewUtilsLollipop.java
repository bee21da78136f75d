/*
 * Static helpers for a view's outline and elevation that use the outline-provider and
 * StateListAnimator APIs added in Android 5.0.
 */
package com.evmeto.livesdk.view;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.evmeto.douyulivesdk.R;

class ViewUtilsLollipop {
    /**
     * A one-entry attribute array, so index 0 in the TypedArray below is stateListAnimator.
     */
    private static final int[] STATE_LIST_ANIMATOR_ATTRS = new int[]{android.R.attr.stateListAnimator};

    ViewUtilsLollipop() {
    }

    static void setBoundsOutline(View view) {
        // The outline follows the view's bounds, so the elevation shadow is rectangular.
        view.setOutlineProvider(ViewOutlineProvider.BOUNDS);
    }

    static void loadStateListAnimator(View view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context context = view.getContext();
        // The attribute is resolved from the XML attrs first, then the default style attribute,
        // then the default style resource.
        TypedArray a = context.obtainStyledAttributes(attrs, STATE_LIST_ANIMATOR_ATTRS, defStyleAttr, defStyleRes);

        try {
            // Without a value the view keeps the animator it already has.
            if (a.hasValue(0)) {
                StateListAnimator sla = AnimatorInflater.loadStateListAnimator(context, a.getResourceId(0, 0));
                view.setStateListAnimator(sla);
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if inflating the animator
            // throws.
            a.recycle();
        }

    }

    static void applyElevationStates(View v, float elevation) {
        int duration = v.getResources().getInteger(R.integer.app_bar_elevation_anim_duration);
        StateListAnimator sla = new StateListAnimator();
        // States are matched in order and the first match wins. Enabled, collapsible and not
        // collapsed (the minus sign means the state must be absent) animates elevation to 0.
        sla.addState(new int[]{android.R.attr.enabled, R.attr.state_collapsible, -R.attr.state_collapsed}, ObjectAnimator.ofFloat(v, "elevation", new float[]{0.0F}).setDuration((long) duration));
        // Any other enabled state animates to the given elevation over the same duration.
        sla.addState(new int[]{android.R.attr.enabled}, ObjectAnimator.ofFloat(v, "elevation", new float[]{elevation}).setDuration((long) duration));
        // The empty state set matches everything else, such as a disabled view, and drops
        // elevation to 0 at once.
        sla.addState(new int[0], ObjectAnimator.ofFloat(v, "elevation", new float[]{0.0F}).setDuration(0L));
        v.setStateListAnimator(sla);
    }
}
