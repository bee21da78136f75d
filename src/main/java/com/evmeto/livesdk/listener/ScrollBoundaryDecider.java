package com.evmeto.livesdk.listener;

import android.view.View;

/**
 * 滚动边界判断器（解决上拉加载和下拉刷新与内容滚动事件冲突问题）
 */
public interface ScrollBoundaryDecider {

    /**
     * 是否能够上拉加载（View为内容视图）
     */
    boolean canLoadMore(View content);

    /**
     * 是否能够下拉刷新（View为内容视图）
     */
    boolean canRefresh(View content);
}
