/*
 * Contract of a refresh container: its view group, its load-more flag and a nested-scroll switch.
 */
package com.evmeto.livesdk.view;

import android.view.ViewGroup;

/**
 * 刷新布局
 */
public interface RefreshLayout {

    ViewGroup getLayout();

    boolean isEnableLoadMore();

    RefreshLayout setEnableNestedScroll(boolean enabled);
}
