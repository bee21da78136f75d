/*
 * Wraps a refresh layout's content: it reports whether the content sits at an edge where refresh
 * or load-more may start, moves to an offset, takes the kernel and the header and footer views on
 * initialization, and receives touch events.
 */
package com.evmeto.livesdk.listener;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

/**
 * 内容视图处理接口
 */
public interface RefreshContent {

    /**
     * 是否能够上拉加载（当内容滚动到底时）
     */
    boolean canLoadMore();

    /**
     * 是否能够下拉刷新（当内容滚动到顶部时）
     */
    boolean canRefresh();

    /**
     * 移动到某个位置（偏移）
     */
    void moveTo(int y);

    /**
     * 尺寸改变之前的初始化
     */
    void onInitialized(RefreshKernel kernel, View head, View foot);

    /**
     * 设置滚动事件决策器
     */
    void setScrollBoundaryDecider(ScrollBoundaryDecider boundary);

    /**
     * 设置滚动Enable
     */
    void setScrollEnabled(boolean b);


    ValueAnimator.AnimatorUpdateListener createAnimatorUpdater(int extendHeight);

    View getContentView();

    View getScrollableView();

    void onTouchEvent(MotionEvent event);

}
