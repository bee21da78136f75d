/*
 * Single listener for every refresh event: it inherits the refresh, load-more and state callbacks
 * and adds header and footer hooks for pulling offsets, the release with its drag state and
 * percent, the return while releasing, and a finish flag that tells whether the load succeeded.
 */
package com.evmeto.livesdk.listener;

/**
 * 多功能的监听器接口
 */
public interface OnMultiPurposeListener extends OnRefreshLoadMoreListener, OnStateChangedListener {
    void onHeaderPulling(RefreshHeader header, int offset, int headerHeight);

    void onHeaderReleased(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight);

    void onHeaderReleasing(RefreshHeader header, int offset, int headerHeight);

    void onHeaderFinish(RefreshHeader header, boolean success);

    void onFooterPulling(RefreshFooter footer, int offset, int footerHeight);

    void onFooterReleased(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight);

    void onFooterReleasing(RefreshFooter footer, int offset, int footerHeight);

    void onFooterFinish(RefreshFooter footer, boolean success);
}
