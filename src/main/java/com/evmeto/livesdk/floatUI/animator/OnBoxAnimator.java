/*
 * Contract for expanding, collapsing and repositioning boxes, and querying their state.
 */
package com.evmeto.livesdk.floatUI.animator;

public interface OnBoxAnimator {
    void expand(int duration);

    void collapse(int duration);

    void reposition(int duration, boolean cw);

    boolean isExpanded();
}
