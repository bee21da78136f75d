package com.evmeto.livesdk.listener;

/**
 * 刷新加载监听器
 */
public interface OnRefreshLoadMoreListener extends OnLoadMoreListener, OnRefreshListener {
}
