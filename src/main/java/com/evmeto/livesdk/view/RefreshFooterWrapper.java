/*
 * Lets any view serve as a refresh footer; setNoMoreData forwards the flag only when the wrapped
 * view is itself a RefreshFooter, and otherwise returns false.
 */
package com.evmeto.livesdk.view;

import android.view.View;

import com.evmeto.livesdk.base.internal.InternalAbstract;

import com.evmeto.livesdk.listener.RefreshFooter;

public class RefreshFooterWrapper extends InternalAbstract implements RefreshFooter {
    public RefreshFooterWrapper(View wrapperView) {
        super(wrapperView);
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        return wrappedView instanceof RefreshFooter && ((RefreshFooter) wrappedView).setNoMoreData(noMoreData);
    }
}
