/*
 * Factory that builds a RefreshLayout's header from the given Context.
 */
package com.evmeto.livesdk.listener;

import android.content.Context;

import com.evmeto.livesdk.view.RefreshLayout;

/**
 * 默认创建Header的接口
 */
public interface DefaultRefreshHeaderCreator {
    RefreshHeader createHeader(Context context, RefreshLayout layout);
}
