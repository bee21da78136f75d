/*
 * Services a RefreshLayout gives its header, footer and content: access to the layout and content,
 * redraw requests, animated spinner moves to a target offset, height and state changes, and
 * finishing a header or footer. Most methods return the kernel itself, so calls can be chained.
 */
package com.evmeto.livesdk.listener;

import android.animation.ValueAnimator;

import com.evmeto.livesdk.base.api.bean.RefreshState;
import com.evmeto.livesdk.view.RefreshLayout;

/**
 * RefreshLayout 核心功能类
 */
public interface RefreshKernel {

    /**
     * 获取刷新Layout
     */
    RefreshLayout getRefreshLayout();

    /**
     * 获取Content
     */
    RefreshContent getRefreshContent();

    /**
     * 请求绘制
     */
    RefreshKernel requestDrawing();

    /**
     * 动画视图弹性滑动
     */
    ValueAnimator animateSpinner(int y);

    /**
     * 设置Footer高度
     */
    RefreshKernel setFooterHeight(int footerHeight);

    RefreshKernel setFooterNoMoreData(RefreshInternal footer, boolean noMoreData);

    RefreshKernel setRefreshHeader(RefreshInternal header);

    /**
     * 设置Header高度
     *
     * @param headerHeight     头部高度值
     * @param animHeaderToTargetSize 是否执行缩放动画
     */
    RefreshKernel setHeaderHeight(int headerHeight, boolean animHeaderToTargetSize);

    RefreshKernel setHeaderInset(RefreshInternal originalDragRate,int offsetX);

    RefreshKernel setState(RefreshState newState);

    /**
     * Takes the header or footer that finished and whether its load succeeded.
     */
    RefreshKernel finishInternal(RefreshInternal internal, boolean success);

    RefreshKernel setEnableNestedScroll(boolean enable);
}
