/*
 * Adapts the refresh layout's content view: it finds the inner view that really scrolls, moves the
 * content by translation, answers whether a refresh or load-more may start, and scrolls the inner
 * view along with an animator. onInitialized sets scrollTarget and, when a header or footer is
 * given, moves the content into a new FrameLayout with the header and footer floating over it
 * while Space views hold their old slots. After that, wrappedView is the frame, contentView is
 * still the original content, and touch events keep scrollTarget and the decider's scrollPoint on
 * what lies under the finger.
 */
package com.evmeto.livesdk.view;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingParent;
import androidx.legacy.widget.Space;
import androidx.viewpager.widget.ViewPager;

import com.evmeto.livesdk.listener.CoordinatorLayoutListener;
import com.evmeto.livesdk.listener.RefreshContent;
import com.evmeto.livesdk.listener.RefreshKernel;
import com.evmeto.livesdk.listener.ScrollBoundaryDecider;
import com.evmeto.livesdk.utils.DesignUtil;
import com.evmeto.livesdk.utils.ScrollBoundaryUtil;
import com.evmeto.livesdk.utils.SmartUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

public class RefreshContentWrapper implements ValueAnimator.AnimatorUpdateListener, CoordinatorLayoutListener, RefreshContent {

    /**
     * Last animated value already applied by onAnimationUpdate, seeded with the target by
     * createAnimatorUpdater, so each frame scrolls only the difference.
     */
    protected int scrollOffset = 0;
    protected boolean enableRefresh = true;
    protected boolean enableLoadMore = true;
    protected ScrollBoundaryDeciderAdapter boundaryDecider = new ScrollBoundaryDeciderAdapter();

    /**
     * Set only when onInitialized receives a header or footer to float over the content; moveTo
     * skips them otherwise.
     */
    protected View headerView;
    protected View footerView;
    /**
     * The view passed in, which moveTo keeps translating even after it has been wrapped.
     */
    protected View contentView;
    /**
     * The view that actually scrolls; it starts as the content itself and is narrowed by
     * initScrollView and onTouchEvent.
     */
    protected View scrollTarget;
    /**
     * The view sitting directly in the refresh layout: the content itself, or the FrameLayout
     * built in onInitialized.
     */
    protected View wrappedView;

    public RefreshContentWrapper(View view) {

        this.scrollTarget = view;
        this.contentView = view;
        this.wrappedView = view;

    }

    protected void initScrollView(View view, RefreshKernel kernel) {

        View innerView = null;
        boolean isInEditMode = wrappedView.isInEditMode();
        // The first pass lets the view itself qualify; later passes keep descending while the
        // found view is a NestedScrollingParent that is not also a NestedScrollingChild, and the
        // loop stops once the search returns the same view, meaning nothing deeper scrolls.
        while (innerView == null || (innerView instanceof NestedScrollingParent && !(innerView instanceof NestedScrollingChild))) {
            view = findScrollableView(view, innerView == null);
            if (view == innerView) {
                break;
            }
            if (!isInEditMode) {
                // Skipped in the layout editor preview.
                DesignUtil.bindCoordinatorLayout(view, kernel, this);
            }
            innerView = view;
        }

        if (innerView != null) {
            scrollTarget = innerView;
        }

    }

    @Override
    public void onInitialized(RefreshKernel kernel, View refreshHeader, View refreshFooter) {

        initScrollView(wrappedView,kernel);

        if (refreshHeader != null || refreshFooter != null) {

            headerView = refreshHeader;
            footerView = refreshFooter;

            FrameLayout frameLayout = new FrameLayout(wrappedView.getContext());//新建一个FrameLayout用于包裹原来的contentView
            // Removed before being added to the frame because a view cannot have two parents; the
            // frame then takes over the content's original layout params.
            kernel.getRefreshLayout().getLayout().removeView(wrappedView);
            ViewGroup.LayoutParams lp = wrappedView.getLayoutParams();
            frameLayout.addView(wrappedView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            kernel.getRefreshLayout().getLayout().addView(frameLayout, lp);//添加回RefreshLayout
            wrappedView = frameLayout;

            if (refreshHeader != null) {
                refreshHeader.setClickable(true);
                ViewGroup.LayoutParams rlp = refreshHeader.getLayoutParams();
                ViewGroup group =  (ViewGroup) refreshHeader.getParent();
                int index = group.indexOfChild(refreshHeader);
                group.removeView(refreshHeader);
                // The same params object now carries the header's measured height and goes to a
                // Space left at the header's old index, so the parent keeps room for it while the
                // header itself is drawn inside the frame.
                rlp.height = SmartUtil.measureViewHeight(refreshHeader);
                group.addView(new Space(wrappedView.getContext()),index,rlp);//加入占位Space
                frameLayout.addView(refreshHeader);//加入RefreshHeaderFooter
            }
            if (refreshFooter != null) {
                refreshFooter.setClickable(true);
                ViewGroup.LayoutParams rlp = refreshFooter.getLayoutParams();
                ViewGroup group =  (ViewGroup) refreshFooter.getParent();
                int index = group.indexOfChild(refreshFooter);
                group.removeView(refreshFooter);
                // Copied before rlp.height is overwritten, so the footer keeps its own size while
                // the Space takes the measured height.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rlp);
                rlp.height = SmartUtil.measureViewHeight(refreshFooter);
                group.addView(new Space(wrappedView.getContext()),index,rlp);//加入占位Space
                layoutParams.gravity = Gravity.BOTTOM;//强制固定在底部
                frameLayout.addView(refreshFooter, layoutParams);//加入RefreshHeaderFooter到Content之上
            }

        }
    }

    @Override
    public void setScrollBoundaryDecider(ScrollBoundaryDecider boundary) {
        // A full adapter replaces the current one; any other decider is plugged into the existing
        // adapter, which keeps its scrollPoint and enableOverScroll.
        if (boundary instanceof ScrollBoundaryDeciderAdapter) {
            boundaryDecider = (ScrollBoundaryDeciderAdapter) boundary;
        } else {
            boundaryDecider.customDecider = boundary;
        }
    }

    @Override
    public void setScrollEnabled(boolean enable) {
        boundaryDecider.enableOverScroll = enable;
    }

    @Override
    public void onScrollChanged(boolean enableRefresh, boolean enableLoadMore) {
        this.enableRefresh = enableRefresh;
        this.enableLoadMore = enableLoadMore;
    }

    protected View findScrollableView(View view, boolean selfRequest) {
        // Breadth-first search, so the shallowest scrollable view wins; with selfRequest false the
        // starting view itself is never picked, and the starting view is returned when nothing
        // qualifies.
        Queue<View> views = new LinkedList<>(Collections.singletonList(view));
        View target = null;//找到的ScrollView
        while (!views.isEmpty() && target == null) {
            View child = views.poll();
            if (child != null) {
                if ((selfRequest || child != view) && SmartUtil.isScrollableView(child)) {//判断控件以及子控件是否可以滚动
                    target = child;
                } else if (child instanceof ViewGroup) {
                    for (int i = 0, len = ((ViewGroup) child).getChildCount(); i < len; i++) {
                        views.add(((ViewGroup) child).getChildAt(i));
                    }
                }
            }
        }
        return target != null ? target : view;
    }

    protected View findScrollableAt(View viewGroup, PointF point, View defaultTarget) {
        if (viewGroup instanceof ViewGroup && point != null) {
            int i = ((ViewGroup) viewGroup).getChildCount();
            PointF tp = new PointF();
            View child;
            while (i > 0) {
                // Children are tried from last to first, so the one drawn on top wins where they
                // overlap.
                child = ((ViewGroup) viewGroup).getChildAt(i - 1);
                if (ScrollBoundaryUtil.isPointInChild(((ViewGroup) viewGroup), child, point.x, point.y, tp)) {
                    if (child instanceof ViewPager || !SmartUtil.isScrollableView(child)) {
                        // Shifts the shared point into the child's coordinates for the recursive
                        // search and back afterwards. A ViewPager or non-scrollable child is
                        // searched inside, a scrollable child is returned as is, and a point
                        // outside every child yields defaultTarget.
                        point.offset(tp.x, tp.y);
                        child = findScrollableAt(child, point, defaultTarget);
                        point.offset(-tp.x, -tp.y);
                    }
                    return child;
                }
                i--;
            }
        }
        return defaultTarget;
    }

    @Override
    public void onTouchEvent(MotionEvent e) {

        PointF point = new PointF(e.getX(), e.getY());
        // Converts the touch from refresh layout coordinates to wrappedView coordinates.
        point.offset(-wrappedView.getLeft(), -wrappedView.getTop());
        // When the wrapper itself is the scroll target there is nothing inside to pick, so the
        // search runs only otherwise.
        if (scrollTarget != wrappedView) {
            scrollTarget = findScrollableAt(wrappedView, point, scrollTarget);
        }
        if (scrollTarget == wrappedView) {
            boundaryDecider.scrollPoint = null;
        } else {
            boundaryDecider.scrollPoint = point;
        }

    }

    @Override
    public View getScrollableView() {
        return scrollTarget;
    }

    @Override
    public View getContentView() {
        return wrappedView;
    }

    @Override
    public void moveTo(int yTo) {

        // Example: yTo 120 moves the content and header down 120 and leaves the footer at 0; yTo
        // -80 moves the content and footer up 80 and leaves the header at 0.
        contentView.setTranslationY(yTo);
        if (headerView != null) {
            headerView.setTranslationY(Math.max(0, yTo));
        }
        if (footerView != null) {
            footerView.setTranslationY(Math.min(0, yTo));
        }

    }

    @Override
    public boolean canLoadMore() {
        return enableLoadMore && boundaryDecider.canLoadMore(wrappedView);
    }

    @Override
    public boolean canRefresh() {
        return enableRefresh && boundaryDecider.canRefresh(wrappedView);
    }

    @Override
    public ValueAnimator.AnimatorUpdateListener createAnimatorUpdater(int yTo) {

        // Returns this listener only if the target can still scroll in the direction of yTo, where
        // negative yTo needs room to scroll down and positive needs room to scroll up; yTo 0 or a
        // target at its edge yields null.
        if (scrollTarget != null && yTo != 0) {
            if (yTo < 0) {
                if (ScrollBoundaryUtil.canScrollDown(scrollTarget)) {
                    scrollOffset = yTo;
                    return this;
                }
            } else {
                if (ScrollBoundaryUtil.canScrollUp(scrollTarget)) {
                    scrollOffset = yTo;
                    return this;
                }
            }
        }
        return null;

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        // The animator must produce Integer values for this cast.
        int value = (int) animation.getAnimatedValue();
        try {
            if (scrollTarget instanceof AbsListView) {
                // Scrolls by the change since the last frame, e.g. scrollOffset -100 and value -60
                // scroll by 40. Failures from the scroll call are swallowed, and scrollOffset
                // still advances so the next frame does not repeat the step.
                SmartUtil.scrollListBy((AbsListView) scrollTarget, value - scrollOffset);
            } else {
                scrollTarget.scrollBy(0, value - scrollOffset);
            }
        } catch (Throwable ignored) {
        }
        scrollOffset = value;

    }

}
