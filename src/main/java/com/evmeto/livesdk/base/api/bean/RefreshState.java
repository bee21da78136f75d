/*
 * Lists the states of a pull-down refresh and pull-up load layout: idle, pulling, cancelled, ready
 * to release, released, running and finished.
 */
package com.evmeto.livesdk.base.api.bean;

/**
 * 下拉刷新/加载更多布局的状态
 */
public enum RefreshState {
    None,
    PullDownToRefresh,
    PullUpToLoad,
    PullDownCanceled,
    PullUpCanceled,
    ReleaseToRefresh,
    ReleaseToLoad,
    RefreshReleased,
    LoadReleased,
    Refreshing,
    Loading,
    RefreshFinish,
    LoadFinish
}
