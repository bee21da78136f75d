/*
 * Adapts an arbitrary view into a refresh header or footer for the refresh layout. When the
 * wrapped view itself implements RefreshInternal, every callback and query is forwarded to it;
 * otherwise callbacks do nothing and the spinner style and header inset are taken from the wrapped
 * view's layout params. Subclasses built with the Context constructor have no wrapped view, so
 * getView returns the subclass itself and nothing is forwarded.
 */
package com.evmeto.livesdk.base.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evmeto.livesdk.base.api.bean.RefreshState;
import com.evmeto.livesdk.base.api.bean.SpinnerStyle;
import com.evmeto.livesdk.listener.RefreshInternal;
import com.evmeto.livesdk.listener.RefreshKernel;
import com.evmeto.livesdk.view.RefreshLayout;
import com.evmeto.livesdk.view.SmartRefreshLayout;

public abstract class InternalAbstract extends RelativeLayout implements RefreshInternal {
    /**
     * Cached result of getSpinnerStyle; once set, the lookup is skipped on later calls, so later
     * changes to the wrapped view's layout params are not seen.
     */
    protected SpinnerStyle spinnerStyle;
    protected View wrappedView;

    /**
     * The new layout takes the wrapped view's Context, so the wrapped view must be non-null here
     * or this line throws.
     */
    protected InternalAbstract(View wrappedView) {
        super(wrappedView.getContext(), null, 0);
        this.wrappedView = wrappedView;
    }

    /**
     * Leaves wrappedView null, so every forwarding method below falls through to its default.
     */
    protected InternalAbstract(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public View getView() {
        // The refresh layout measures and places whichever view is returned, which is the wrapped
        // view when there is one.
        return wrappedView == null ? this : wrappedView;
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        if (wrappedView instanceof RefreshInternal) {
            return ((RefreshInternal) wrappedView).onFinish(layout, success);
        }
        // Without a RefreshInternal delegate, 0 is returned for the finish delay.
        return 0;
    }

    @Deprecated
    @Override
    public void setPrimaryColors(int... colors) {
        if (wrappedView instanceof RefreshInternal) {
            ((RefreshInternal) wrappedView).setPrimaryColors(colors);
        }
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Lookup order: cached value, then the delegate's own style, then the layout params'
        // explicit spinnerStyle, then a height rule, else Translate.
        if (this.spinnerStyle != null) {
            return this.spinnerStyle;
        }
        if (wrappedView instanceof RefreshInternal) {
            // The delegate's answer is returned on each call and is never stored in the cache.
            return ((RefreshInternal) wrappedView).getSpinnerStyle();
        }
        if (wrappedView != null) {
            final ViewGroup.LayoutParams lpParams = wrappedView.getLayoutParams();
            if (lpParams instanceof SmartRefreshLayout.LayoutParams) {
                this.spinnerStyle = ((SmartRefreshLayout.LayoutParams) lpParams).spinnerStyle;
                if (this.spinnerStyle != null) {
                    return this.spinnerStyle;
                }
            }
            if (lpParams != null) {
                // A height of 0 or MATCH_PARENT means the view is sized by the layout, so Scale is
                // chosen; a fixed height such as 120 falls through to Translate.
                if (lpParams.height == 0 || lpParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    this.spinnerStyle = SpinnerStyle.Scale;
                    return this.spinnerStyle;
                }
            }
        }
        // Reached with no wrapped view, with null layout params, or with a fixed height.
        this.spinnerStyle = SpinnerStyle.Translate;
        return this.spinnerStyle;
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {
        if (wrappedView instanceof RefreshInternal) {
            ((RefreshInternal) wrappedView).onInitialized(kernel, height, extendHeight);
        } else if (wrappedView != null) {
            final ViewGroup.LayoutParams lpParams = wrappedView.getLayoutParams();
            if (lpParams instanceof SmartRefreshLayout.LayoutParams) {
                SmartRefreshLayout.LayoutParams lp = (SmartRefreshLayout.LayoutParams) lpParams;
                // A plain wrapped view cannot report its own inset, so the headerInset from its
                // layout params is handed to the kernel with this adapter as the owner.
                kernel.setHeaderInset(this, lp.headerInset);
            }
        }
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Horizontal drag is reported as supported only when a delegate exists and returns true.
        return wrappedView instanceof RefreshInternal && ((RefreshInternal) wrappedView).isSupportHorizontalDrag();
    }

    @Override
    public void onPulling(float percent, int offset, int height) {
        if (wrappedView instanceof RefreshInternal) {
            ((RefreshInternal) wrappedView).onPulling(percent, offset, height);
        }
    }

    @Override
    public void onReleased(boolean isDragging, float percent, int offset, int height, int extendHeight) {
        if (wrappedView instanceof RefreshInternal) {
            ((RefreshInternal) wrappedView).onReleased(isDragging, percent, offset, height, extendHeight);
        }
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int extendHeight) {
        if (wrappedView instanceof RefreshInternal) {
            ((RefreshInternal) wrappedView).onStartAnimator(layout, height, extendHeight);
        }
    }

    @Override
    public void onHorizontalDrag(RefreshLayout layout, int offset, int extendHeight) {
        if (wrappedView instanceof RefreshInternal) {
            ((RefreshInternal) wrappedView).onHorizontalDrag(layout, offset, extendHeight);
        }
    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        if (wrappedView instanceof RefreshInternal) {
            ((RefreshInternal) wrappedView).onStateChanged(layout, oldState, newState);
        }
    }
}
