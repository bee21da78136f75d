/*
 * Callback for scroll changes that passes two flags, isMax and disabled.
 */
package com.evmeto.livesdk.listener;

public interface CoordinatorLayoutListener {
    void onScrollChanged(boolean isMax, boolean disabled);
}
