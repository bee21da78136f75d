/*
 * Connects a refresh layout to the scroll offsets of app bars inside a CoordinatorLayout.
 * bindCoordinatorLayout checks the root type and turns off the refresh layout's nested scrolling.
 * bindAppBarLayouts then attaches one offset listener to each direct child that is an
 * AppBarLayout, and each listener turns the bar's offset into two flags for the caller's listener.
 */
package com.evmeto.livesdk.utils;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.evmeto.livesdk.listener.CoordinatorLayoutListener;
import com.evmeto.livesdk.listener.RefreshKernel;
import com.evmeto.livesdk.view.AppBarLayout;
import com.evmeto.livesdk.view.RefreshLayout;

public class DesignUtil {

    /**
     * 绑定AppBarLayout
     *
     * @param root
     * @param refreshKernel
     */
    public static void bindCoordinatorLayout(View root, RefreshKernel refreshKernel, final CoordinatorLayoutListener listener) {
        // Anything thrown while binding is caught and dropped, so the caller cannot tell whether a
        // listener was attached; a root that is not a CoordinatorLayout is left untouched.
        try {
            if (root instanceof CoordinatorLayout) {
                refreshKernel.getRefreshLayout().setEnableNestedScroll(false);
                bindAppBarLayouts((ViewGroup) root, refreshKernel.getRefreshLayout(), listener);
            }
        } catch (Throwable e) {
        }
    }

    private static void bindAppBarLayouts(ViewGroup parent, final RefreshLayout refreshLayout, final CoordinatorLayoutListener listener) {
        // Only direct children are scanned, so app bars nested deeper get no listener.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (child instanceof AppBarLayout) {
                ((AppBarLayout) child).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        // First flag: the offset is 0 or more. Second flag: load-more is enabled
                        // and the offset has reached minus the total scroll range; for example,
                        // range 300 with offset -300 gives 0 (true), and offset -120 gives 180
                        // (false).
                        listener.onScrollChanged(verticalOffset >= 0,  refreshLayout.isEnableLoadMore() && appBarLayout.getTotalScrollRange() + verticalOffset <= 0);
                    }
                });
            }
        }
    }

}
