/*
 * Factory that builds a RefreshLayout's footer from the given Context.
 */
package com.evmeto.livesdk.listener;

import android.content.Context;

import com.evmeto.livesdk.view.RefreshLayout;

/**
 * 默认创建Footer的接口
 */
public interface DefaultRefreshFooterCreator {
    RefreshFooter createFooter(Context context, RefreshLayout layout);
}
