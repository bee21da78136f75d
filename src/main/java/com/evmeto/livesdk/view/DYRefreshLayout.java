/*
 * Extends SmartRefreshLayout with a NewDYPullHeader and a DYPullFooter in Scale style, installed
 * by each constructor after the superclass constructor runs. Two helpers read the inherited mState
 * to tell refreshing from loading. refreshIfIdle uses those helpers to refresh only when neither
 * is running. setRefreshListener wraps the caller's listener with a minimum interval between
 * accepted refreshes. Loading more is finished with no delay.
 */
package com.evmeto.livesdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.evmeto.livesdk.base.api.bean.RefreshState;
import com.evmeto.livesdk.base.api.bean.SpinnerStyle;
import com.evmeto.livesdk.listener.OnRefreshListener;

/**
 * 下拉刷新，加载更多组件
 */
public class DYRefreshLayout extends SmartRefreshLayout {

    private long lastRefreshTime = 0;
    /**
     * In milliseconds, since it is compared with differences of System.currentTimeMillis.
     */
    private long minRefreshInterval;
    private OnRefreshListener refreshListener;

    /**
     * Called by refreshIfIdle just before it starts the automatic refresh.
     */
    public interface AutoRefreshListener {
        void onAutoRefresh();
    }

    public DYRefreshLayout(Context context) {
        super(context);
        setHeaderAndFooter(context);
    }

    public DYRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHeaderAndFooter(context);
    }

    public DYRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHeaderAndFooter(context);
    }

    /**
     * 标记没有更多数据
     */
    public void markNoMoreData() {
        setNoMoreData(true);
    }

    private void setHeaderAndFooter(Context context) {
        setRefreshHeader(new NewDYPullHeader(context));
        setRefreshFooter(new DYPullFooter(context).setSpinnerStyle(SpinnerStyle.Scale));
    }

    /**
     * 空闲时执行自动刷新（正在刷新或加载更多时不执行）
     */
    public void refreshIfIdle(AutoRefreshListener listener) {
        // Refreshes only from a state that is neither Refreshing nor Loading. Otherwise the
        // listener is not called either.
        boolean isRefreshing = isRefreshingState();
        boolean isLoading = isLoadingState();
        if (!isRefreshing && !isLoading) {
            if (null != listener) {
                listener.onAutoRefresh();
            }
            autoRefresh();
        }
    }

    /**
     * 是否处于加载更多状态
     */
    public boolean isLoadingState() {
        return mState == RefreshState.Loading;
    }

    /**
     * 是否正在执行下拉刷新
     */
    public boolean isRefreshingState() {
        return mState == RefreshState.Refreshing;
    }

    /**
     * 动态设置头部的背景图片
     */
    public void setHeaderBackgroundRes(int resid) {
        // Only the two known header types are updated; any other header is left unchanged.
        if (getRefreshHeader() == null) return;
        if (getRefreshHeader() instanceof NewDYPullHeader) {
            ((NewDYPullHeader) getRefreshHeader()).setBackgroundRes(resid);
        } else if (getRefreshHeader() instanceof DYPullHeader) {
            ((DYPullHeader) getRefreshHeader()).setBackgroundRes(resid);
        }
    }

    /**
     * 动态设置头部的背景颜色
     */
    public void setHeaderBackgroundColorValue(int bgColor) {
        if (getRefreshHeader() == null) return;
        if (getRefreshHeader() instanceof NewDYPullHeader) {
            ((NewDYPullHeader) getRefreshHeader()).setBackgroundColor(bgColor);
        } else if (getRefreshHeader() instanceof DYPullHeader) {
            ((DYPullHeader) getRefreshHeader()).setBackgroundColor(bgColor);
        }
    }

    /**
     * 设置刷新监听，支持自定义刷新间隔
     */
    public SmartRefreshLayout setRefreshListener(OnRefreshListener refreshListener, long minRefreshInterval) {
        this.refreshListener = refreshListener;
        this.minRefreshInterval = minRefreshInterval;
        // Replaces the inherited listener field directly with a throttling wrapper. With an
        // interval of 3000, a refresh at 12000 after one accepted at 10000 is finished at once
        // without calling the listener. A refresh at 13500 is passed on and becomes the new
        // reference time.
        mRefreshListener = new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //刷新间隔限制：间隔内再次刷新直接结束
                long now = System.currentTimeMillis();
                if ((now - lastRefreshTime) < DYRefreshLayout.this.minRefreshInterval) {
                    finishRefresh();
                } else {
                    lastRefreshTime = now;
                    if (DYRefreshLayout.this.refreshListener != null) {
                        DYRefreshLayout.this.refreshListener.onRefresh(refreshLayout);
                    }
                }
            }
        };
        return this;
    }

    /**
     * 结束加载更多时忽略传入的延迟
     */
    @Override
    public SmartRefreshLayout finishLoadMore(int delay, boolean success, boolean noMoreData) {
        // Any requested delay is discarded, so loading finishes immediately.
        delay = 0;
        return super.finishLoadMore(delay, success, noMoreData);
    }
}
