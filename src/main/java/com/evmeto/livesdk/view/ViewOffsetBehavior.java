/*
 * Lets a CoordinatorLayout child be shifted vertically and horizontally on top of its normal
 * layout. Each layout pass lays the child out, then a lazily created ViewOffsetHelper re-applies
 * the stored offsets. Offsets requested before the first layout are kept as pending values and
 * applied once on the next onLayoutChild.
 */
package com.evmeto.livesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

class ViewOffsetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * Created on the first onLayoutChild and null until then; the null case is what routes the
     * setters to the pending fields.
     */
    private ViewOffsetHelper offsetHelper;

    /**
     * Zero means nothing is pending, so a pending offset of 0 is never applied; the helper already
     * starts at 0.
     */
    private int pendingTopAndBottomOffset = 0;
    private int pendingLeftAndRightOffset = 0;

    public ViewOffsetBehavior() {
    }

    public ViewOffsetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // The child is laid out first so the helper records its un-offset position before offsets
        // are re-applied.
        layoutChild(parent, child, layoutDirection);
        if (this.offsetHelper == null) {
            this.offsetHelper = new ViewOffsetHelper(child);
        }

        this.offsetHelper.onViewLayout();

        // Pending values are cleared after use so each is applied only once.
        if (this.pendingTopAndBottomOffset != 0) {
            this.offsetHelper.setTopAndBottomOffset(this.pendingTopAndBottomOffset);
            this.pendingTopAndBottomOffset = 0;
        }

        if (this.pendingLeftAndRightOffset != 0) {
            this.offsetHelper.setLeftAndRightOffset(this.pendingLeftAndRightOffset);
            this.pendingLeftAndRightOffset = 0;
        }

        // Returning true tells CoordinatorLayout that this behavior has laid the child out itself.
        return true;
    }

    /**
     * Subclasses can override this to position the child differently; the default uses
     * CoordinatorLayout's own layout.
     */
    protected void layoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
    }

    public boolean setTopAndBottomOffset(int offset) {
        if (this.offsetHelper != null) {
            return this.offsetHelper.setTopAndBottomOffset(offset);
        } else {
            // Before the first layout the offset is stored and false is returned, and a later call
            // overwrites the earlier value. Example: setTopAndBottomOffset(40) before layout
            // stores 40, while getTopAndBottomOffset still returns 0 until the next layout applies
            // it.
            this.pendingTopAndBottomOffset = offset;
            return false;
        }
    }

    public boolean setLeftAndRightOffset(int offset) {
        if (this.offsetHelper != null) {
            return this.offsetHelper.setLeftAndRightOffset(offset);
        } else {
            this.pendingLeftAndRightOffset = offset;
            return false;
        }
    }

    public int getTopAndBottomOffset() {
        return this.offsetHelper != null ? this.offsetHelper.getTopAndBottomOffset() : 0;
    }

    public int getLeftAndRightOffset() {
        return this.offsetHelper != null ? this.offsetHelper.getLeftAndRightOffset() : 0;
    }
}
