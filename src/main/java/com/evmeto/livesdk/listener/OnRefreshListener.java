package com.evmeto.livesdk.listener;

import com.evmeto.livesdk.view.RefreshLayout;

/**
 * 刷新监听器
 */
public interface OnRefreshListener {
    /**
     * 下拉刷新时触发
     * @param refreshLayout RefreshLayout
     */
    void onRefresh(RefreshLayout refreshLayout);
}
