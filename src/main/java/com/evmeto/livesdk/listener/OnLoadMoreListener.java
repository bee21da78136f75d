package com.evmeto.livesdk.listener;

import com.evmeto.livesdk.view.RefreshLayout;

/**
 * 加载监听器
 */
public interface OnLoadMoreListener {
    /**
     * 上拉加载时触发
     *
     * @param refreshLayout RefreshLayout
     */
    void onLoadMore(RefreshLayout refreshLayout);
}
