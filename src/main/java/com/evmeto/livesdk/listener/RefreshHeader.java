package com.evmeto.livesdk.listener;

import com.evmeto.livesdk.view.RefreshLayout;

/**
 * Header
 */
public interface RefreshHeader extends RefreshInternal {

    /**
     * 松手开始刷新
     */
    default void onRefreshReleased(RefreshLayout layout, int height, int maxDragHeight) {
    }
}
