/*
 * Decides whether content may start a refresh or a load-more: a custom decider, when set, answers
 * both; otherwise ScrollBoundaryUtil checks the top or bottom boundary using the last touch point,
 * with the overscroll flag applied to load-more only.
 */
package com.evmeto.livesdk.view;

import android.graphics.PointF;
import android.view.View;

import com.evmeto.livesdk.listener.ScrollBoundaryDecider;
import com.evmeto.livesdk.utils.ScrollBoundaryUtil;

public class ScrollBoundaryDeciderAdapter implements ScrollBoundaryDecider {

    public ScrollBoundaryDecider customDecider;

    public boolean enableOverScroll = true;

    public PointF scrollPoint;

    //是否可以下拉刷新
    @Override
    public boolean canRefresh(View content) {
        if (customDecider != null) {
            return customDecider.canRefresh(content);
        }
        return ScrollBoundaryUtil.isAtTopBoundary(content, scrollPoint);
    }

    //是否可以上拉加载
    @Override
    public boolean canLoadMore(View content) {
        if (customDecider != null) {
            return customDecider.canLoadMore(content);
        }
        return ScrollBoundaryUtil.isAtBoundary(content, scrollPoint, enableOverScroll);
    }
}
