package com.evmeto.livesdk.view;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Moves a view by a top offset and a left offset measured from where it sat at its last layout, so
 * the offsets survive re-layout.
 */
class ViewOffsetHelper {
    private final View view;
    private int   layoutTop;
    private int   layoutLeft;
    private int   offsetTop;
    private int   offsetLeft;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    /**
     * Call this after each layout of the view: it records the laid-out top and left as the base
     * and re-applies the current offsets.
     */
    public void onViewLayout() {
        this.layoutTop = this.view.getTop();
        this.layoutLeft = this.view.getLeft();
        this.applyOffsets();
    }

    private void applyOffsets() {
        // Shifts the view by the difference between the wanted offset and its current displacement
        // from the base. Example: layoutTop 100, top now 130 and offsetTop set to 50 gives a move
        // of 50 − 30 = 20, ending at 150.
        ViewCompat.offsetTopAndBottom(this.view, this.offsetTop - (this.view.getTop() - this.layoutTop));
        ViewCompat.offsetLeftAndRight(this.view, this.offsetLeft - (this.view.getLeft() - this.layoutLeft));

    }

    /**
     * Returns true only when the value changed and was applied; an equal value leaves the view
     * untouched.
     */
    public boolean setTopAndBottomOffset(int offset) {
        if (this.offsetTop != offset) {
            this.offsetTop = offset;
            this.applyOffsets();
            return true;
        } else {
            return false;
        }
    }

    public boolean setLeftAndRightOffset(int offset) {
        if (this.offsetLeft != offset) {
            this.offsetLeft = offset;
            this.applyOffsets();
            return true;
        } else {
            return false;
        }
    }

    public int getTopAndBottomOffset() {
        return this.offsetTop;
    }

    public int getLeftAndRightOffset() {
        return this.offsetLeft;
    }

    public int getLayoutTop() {
        return this.layoutTop;
    }

    public int getLayoutLeft() {
        return this.layoutLeft;
    }
}
