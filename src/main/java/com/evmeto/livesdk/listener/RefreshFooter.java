package com.evmeto.livesdk.listener;

/**
 * Footer
 */
public interface RefreshFooter extends RefreshInternal {
    /**
     * 更新HeaderFooter的状态 true 或者 false
     */
    boolean setNoMoreData(boolean noMoreData);
}
