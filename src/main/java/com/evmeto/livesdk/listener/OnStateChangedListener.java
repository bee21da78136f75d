package com.evmeto.livesdk.listener;

import com.evmeto.livesdk.base.api.bean.RefreshState;
import com.evmeto.livesdk.view.RefreshLayout;

/**
 * 状态监听器
 */
public interface OnStateChangedListener {
    /**
     * 状态改变通知 {@link RefreshState}
     * @param refreshLayout RefreshLayout
     * @param oldState 旧的状态
     * @param newState 当前的状态
     */
    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
