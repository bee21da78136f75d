/*
 * Keeps a signed offset, mSpinner, that touch handling and a ValueAnimator drive: positive values
 * pull the header into view and negative values pull the footer, and moveSpinner pushes each
 * offset to the content and to the header or footer. onInterceptTouchEvent decides when a gesture
 * belongs to the layout, onTouchEvent turns finger travel into an offset and a state, and release
 * either starts refreshing or loading or animates back to 0. Every state change passes through
 * setState, which notifies both header and footer. Header, footer and content reach back into the
 * layout through the inner Kernel handed to them on initialization.
 */
package com.evmeto.livesdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.evmeto.livesdk.base.api.bean.RefreshState;
import com.evmeto.livesdk.base.api.bean.SpinnerStyle;
import com.evmeto.livesdk.listener.OnLoadMoreListener;
import com.evmeto.livesdk.listener.OnRefreshListener;
import com.evmeto.livesdk.listener.RefreshContent;
import com.evmeto.livesdk.listener.RefreshFooter;
import com.evmeto.livesdk.listener.RefreshHeader;
import com.evmeto.livesdk.listener.RefreshInternal;
import com.evmeto.livesdk.listener.RefreshKernel;
import com.evmeto.livesdk.utils.SmartUtil;
import com.evmeto.livesdk.utils.ViscousFluidInterpolator;

/**
 * 下拉刷新、上拉加载更多布局：一个内容子控件，上方是刷新头，下方是加载尾。
 * 内容滚到顶（底）后继续拖动即移动内容，松手超过头（尾）的高度开始刷新（加载）。
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public SpinnerStyle spinnerStyle;
        public int headerInset;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    protected RefreshState mState = RefreshState.None;
    protected OnRefreshListener mRefreshListener;
    protected OnLoadMoreListener mLoadMoreListener;
    protected RefreshHeader mRefreshHeader;
    protected RefreshFooter mRefreshFooter;
    protected RefreshContent mRefreshContent;
    protected int mHeaderHeight;
    protected int mFooterHeight;
    /**
     * Current offset in pixels. During a drag it stays at or above 0 in the pull-down states and
     * at or below 0 in the pull-up states.
     */
    protected int mSpinner;
    protected boolean mEnableLoadMore = true;
    protected boolean mEnableNestedScroll = true;
    protected boolean mFooterNoMoreData;
    /**
     * Passed to the content in onFinishInflate and to the header and footer in initInternal, so
     * they can call back into this layout.
     */
    private final RefreshKernel mKernel = new Kernel();
    private final int mTouchSlop;
    /**
     * Finger y at ACTION_DOWN; the drag offset is measured from here, so the touch-slop distance
     * also counts toward the offset.
     */
    private float mTouchY;
    /**
     * Offset at ACTION_DOWN, so a drag that starts while the layout is displaced continues from
     * that offset.
     */
    private int mTouchSpinner;
    /**
     * True once a move has passed the slop in a direction the layout accepts. From then on,
     * intercept returns true and onTouchEvent moves the spinner.
     */
    private boolean mDragging;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Smallest travel, in pixels, that counts as a drag for this device.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child of each kind is used. A child that is a RefreshInternal but neither
        // header nor footer never becomes content, and any later plain child is ignored.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && mRefreshHeader == null) {
                mRefreshHeader = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter && mRefreshFooter == null) {
                mRefreshFooter = (RefreshFooter) child;
                // Passes on a no-more-data flag set before inflation finished.
                mRefreshFooter.setNoMoreData(mFooterNoMoreData);
            } else if (!(child instanceof RefreshInternal) && mRefreshContent == null) {
                mRefreshContent = new RefreshContentWrapper(child);
            }
        }
        if (mRefreshContent != null) {
            // The content gets no heights here; header and footer get theirs from initInternal
            // during measure.
            mRefreshContent.onInitialized(mKernel, null, null);
        }
    }

    /**
     * The old header view is removed before the new one is added at index 0. Its height and
     * onInitialized come at the next measure through initInternal.
     */
    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mRefreshHeader != null) {
            removeView(mRefreshHeader.getView());
        }
        mRefreshHeader = header;
        addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (mRefreshFooter != null) {
            removeView(mRefreshFooter.getView());
        }
        mRefreshFooter = footer;
        // The footer learns the current no-more-data flag before it is shown.
        footer.setNoMoreData(mFooterNoMoreData);
        addView(footer.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    public RefreshHeader getRefreshHeader() {
        return mRefreshHeader;
    }

    public RefreshFooter getRefreshFooter() {
        return mRefreshFooter;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public boolean isEnableLoadMore() {
        return mEnableLoadMore;
    }

    @Override
    public SmartRefreshLayout setEnableNestedScroll(boolean enabled) {
        mEnableNestedScroll = enabled;
        return this;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        mFooterNoMoreData = noMoreData;
        if (mRefreshFooter != null) {
            mRefreshFooter.setNoMoreData(noMoreData);
        }
        return this;
    }

    public RefreshState getState() {
        return mState;
    }

    /**
     * Only possible when idle. It steps through PullDownToRefresh and ReleaseToRefresh so the
     * header sees the same sequence of states as a manual pull. It returns false while any other
     * state is active.
     */
    public boolean autoRefresh() {
        if (mState != RefreshState.None) {
            return false;
        }
        setState(RefreshState.PullDownToRefresh);
        setState(RefreshState.ReleaseToRefresh);
        startRefreshing();
        return true;
    }

    /**
     * Does nothing unless refreshing. The header's onFinish result is the time, in milliseconds,
     * to hold the finished look; a negative value counts as 0. After that the content animates
     * back to 0 and the state ends as None.
     */
    public SmartRefreshLayout finishRefresh() {
        if (mState != RefreshState.Refreshing) {
            return this;
        }
        int delay = mRefreshHeader == null ? 0 : mRefreshHeader.onFinish(this, true);
        setState(RefreshState.RefreshFinish);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTo(0, RefreshState.None);
            }
        }, Math.max(0, delay));
        return this;
    }

    public SmartRefreshLayout finishLoadMore() {
        // Uses no delay, counts the load as successful and leaves more data available.
        return finishLoadMore(0, true, false);
    }

    /**
     * The state is checked when the delayed runnable runs, not when this is called. If loading has
     * already ended, only the no-more-data flag is applied. Otherwise the footer's onFinish wait
     * is honoured before the content animates back and the state returns to None.
     */
    public SmartRefreshLayout finishLoadMore(int delay, final boolean success, final boolean noMoreData) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState != RefreshState.Loading) {
                    setNoMoreData(noMoreData);
                    return;
                }
                int wait = mRefreshFooter == null ? 0 : mRefreshFooter.onFinish(SmartRefreshLayout.this, success);
                setState(RefreshState.LoadFinish);
                setNoMoreData(noMoreData);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateTo(0, RefreshState.None);
                    }
                }, Math.max(0, wait));
            }
        }, Math.max(0, delay));
        return this;
    }

    /**
     * Repeating the current state does nothing, so header and footer see each transition once.
     * Both are told about every change, whichever direction it belongs to.
     */
    protected void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        if (mRefreshHeader != null) {
            mRefreshHeader.onStateChanged(this, old, state);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.onStateChanged(this, old, state);
        }
    }

    private void startRefreshing() {
        setState(RefreshState.RefreshReleased);
        // The animation runs asynchronously, so the state becomes Refreshing and the listener runs
        // right away, before the header has reached its height.
        animateTo(mHeaderHeight, null);
        setState(RefreshState.Refreshing);
        if (mRefreshHeader != null) {
            // Twice the header height is passed as the largest drag distance.
            mRefreshHeader.onRefreshReleased(this, mHeaderHeight, mHeaderHeight * 2);
            mRefreshHeader.onStartAnimator(this, mHeaderHeight, mHeaderHeight * 2);
            mRefreshHeader.onLoadingStart(this, mHeaderHeight, mHeaderHeight * 2);
        }
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoading() {
        setState(RefreshState.LoadReleased);
        animateTo(-mFooterHeight, null);
        setState(RefreshState.Loading);
        if (mRefreshFooter != null) {
            mRefreshFooter.onStartAnimator(this, mFooterHeight, mFooterHeight * 2);
            mRefreshFooter.onLoadingStart(this, mFooterHeight, mFooterHeight * 2);
        }
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
    }

    /**
     * The header follows only at offsets of 0 or more and the footer only at 0 or less, so at
     * exactly 0 both are updated. Example: with a 60 px header, an offset of 90 gives a percent of
     * 1.5. A height of 0 gives a percent of 0 instead of a division by zero.
     */
    protected void moveSpinner(int spinner, boolean dragging) {
        mSpinner = spinner;
        if (mRefreshContent != null) {
            mRefreshContent.moveTo(spinner);
        }
        if (spinner >= 0 && mRefreshHeader != null) {
            // The header is laid out at -h..0, so a translation of h brings it fully into view at
            // 0..h.
            mRefreshHeader.getView().setTranslationY(spinner);
            float percent = mHeaderHeight == 0 ? 0 : spinner * 1f / mHeaderHeight;
            if (dragging) {
                mRefreshHeader.onPulling(percent, spinner, mHeaderHeight);
            } else {
                mRefreshHeader.onReleased(false, percent, spinner, mHeaderHeight, mHeaderHeight * 2);
            }
        }
        if (spinner <= 0 && mRefreshFooter != null) {
            mRefreshFooter.getView().setTranslationY(spinner);
            float percent = mFooterHeight == 0 ? 0 : -spinner * 1f / mFooterHeight;
            if (dragging) {
                mRefreshFooter.onPulling(percent, -spinner, mFooterHeight);
            } else {
                mRefreshFooter.onReleased(false, percent, -spinner, mFooterHeight, mFooterHeight * 2);
            }
        }
    }

    /**
     * Any running animation is cancelled first, so the newest target always wins. The new
     * animation goes from the current offset to the target over 250 ms. ValueAnimator reports
     * onAnimationEnd after a cancel as well, so a replaced animation still applies its endState.
     */
    protected void animateTo(int spinner, final RefreshState endState) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mSpinner, spinner);
        mAnimator.setDuration(250);
        mAnimator.setInterpolator(new ViscousFluidInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((int) animation.getAnimatedValue(), false);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endState != null) {
                    setState(endState);
                }
            }
        });
        mAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (mRefreshContent != null) {
            // The content sees every event first, including the ones this layout takes over, so it
            // can track its own scroll position.
            mRefreshContent.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = e.getY();
                mTouchSpinner = mSpinner;
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                // A new drag can start only from the idle state with content present; during a
                // refresh or load, children keep the gesture.
                if (mState != RefreshState.None || mRefreshContent == null) {
                    return false;
                }
                float dy = e.getY() - mTouchY;
                // Pulling down needs a header and content that canRefresh. Pulling up also needs
                // load-more enabled, data not exhausted, a footer and content that canLoadMore. A
                // move within the slop leaves mDragging false.
                if (dy > mTouchSlop && mRefreshHeader != null && mRefreshContent.canRefresh()) {
                    mDragging = true;
                    setState(RefreshState.PullDownToRefresh);
                } else if (dy < -mTouchSlop && mEnableLoadMore && !mFooterNoMoreData && mRefreshFooter != null
                        && mRefreshContent.canLoadMore()) {
                    mDragging = true;
                    setState(RefreshState.PullUpToLoad);
                }
                // Returning true takes the rest of the gesture away from the child and sends it to
                // onTouchEvent.
                return mDragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // When no child took the touch, move events arrive here directly, so the same slop test
        // runs here.
        if (!mDragging && e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // no child took the touch, so the drag is judged here
            onInterceptTouchEvent(e);
        }
        if (!mDragging) {
            // Claiming ACTION_DOWN keeps later events coming here even before a drag is
            // recognised.
            return e.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        // Half the finger travel becomes offset. Example: down at y=100 with an offset of 0, then
        // a move to y=300, gives 100; with a 60 px header that state is ReleaseToRefresh.
        int spinner = mTouchSpinner + (int) ((e.getY() - mTouchY) / 2);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mState == RefreshState.PullDownToRefresh || mState == RefreshState.ReleaseToRefresh) {
                    // A pull-down cannot cross below 0, and a pull-up cannot cross above 0, so
                    // reversing direction stops at rest instead of switching to the other end.
                    spinner = Math.max(0, spinner);
                    setState(spinner >= mHeaderHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else {
                    spinner = Math.min(0, spinner);
                    setState(-spinner >= mFooterHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                }
                moveSpinner(spinner, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Release starts refreshing or loading only after the threshold was passed.
                // Otherwise PullDownToRefresh maps to PullDownCanceled, any pull-up state to
                // PullUpCanceled, and the content animates home and ends as None.
                if (mState == RefreshState.ReleaseToRefresh) {
                    startRefreshing();
                } else if (mState == RefreshState.ReleaseToLoad) {
                    startLoading();
                } else {
                    setState(mState == RefreshState.PullDownToRefresh ? RefreshState.PullDownCanceled : RefreshState.PullUpCanceled);
                    animateTo(0, RefreshState.None);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Header and footer take the full width and either their positive layout height or
            // their natural height (UNSPECIFIED). The content is given the layout's full height,
            // exact unless the parent left height unspecified.
            if (isInternal(child)) {
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                                ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        // Runs after measuring so the measured header and footer heights are available.
        initInternal(mRefreshHeader, true);
        initInternal(mRefreshFooter, false);
    }

    /**
     * Height is taken from the measured height, then SmartUtil.measureViewHeight, then a 60dp
     * default (180 px at density 3). onInitialized runs only when the height changes, so repeated
     * measure passes do not re-initialise; twice the height is passed as the largest drag.
     */
    private void initInternal(RefreshInternal internal, boolean header) {
        if (internal == null) {
            return;
        }
        int h = internal.getView().getMeasuredHeight();
        if (h == 0) {
            h = SmartUtil.measureViewHeight(internal.getView());
        }
        if (h == 0) {
            // a header or footer that builds its views later gets the usual 60dp meanwhile
            h = (int) (60 * getResources().getDisplayMetrics().density);
        }
        if (header && h != mHeaderHeight) {
            mHeaderHeight = h;
            internal.onInitialized(mKernel, h, h * 2);
        } else if (!header && h != mFooterHeight) {
            mFooterHeight = h;
            internal.onInitialized(mKernel, h, h * 2);
        }
    }

    private boolean isInternal(View child) {
        return (mRefreshHeader != null && child == mRefreshHeader.getView())
                || (mRefreshFooter != null && child == mRefreshFooter.getView());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The header sits just above the top edge and the footer just below the bottom, both out
        // of sight until moveSpinner translates them. The content keeps its measured height from
        // the top.
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int h = child.getMeasuredHeight();
            if (mRefreshHeader != null && child == mRefreshHeader.getView()) {
                child.layout(0, -h, width, 0);
            } else if (mRefreshFooter != null && child == mRefreshFooter.getView()) {
                child.layout(0, height, width, height + h);
            } else {
                child.layout(0, 0, width, h);
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without parameters fill the layout in both directions.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other parameter type is converted through generateLayoutParams(p), so every child
        // ends up with this class's LayoutParams.
        return p instanceof LayoutParams;
    }

    /**
     * Bridge through which header, footer and content act on this layout; each setter returns this
     * so calls can be chained.
     */
    private class Kernel implements RefreshKernel {

        @Override
        public RefreshLayout getRefreshLayout() {
            return SmartRefreshLayout.this;
        }

        @Override
        public RefreshContent getRefreshContent() {
            return mRefreshContent;
        }

        @Override
        public RefreshKernel requestDrawing() {
            invalidate();
            return this;
        }

        @Override
        public ValueAnimator animateSpinner(int y) {
            animateTo(y, null);
            return mAnimator;
        }

        @Override
        public RefreshKernel setFooterHeight(int footerHeight) {
            // The next initInternal compares the measured height against this value, so a measured
            // height that differs replaces it.
            mFooterHeight = footerHeight;
            return this;
        }

        @Override
        public RefreshKernel setFooterNoMoreData(RefreshInternal footer, boolean noMoreData) {
            mFooterNoMoreData = noMoreData;
            return this;
        }

        @Override
        public RefreshKernel setRefreshHeader(RefreshInternal header) {
            // Only asks for a new layout pass, which remeasures the views and runs initInternal
            // again.
            requestLayout();
            return this;
        }

        @Override
        public RefreshKernel setHeaderHeight(int headerHeight, boolean animHeaderToTargetSize) {
            mHeaderHeight = headerHeight;
            return this;
        }

        @Override
        public RefreshKernel setHeaderInset(RefreshInternal internal, int offsetX) {
            return this;
        }

        @Override
        public RefreshKernel setState(RefreshState newState) {
            SmartRefreshLayout.this.setState(newState);
            return this;
        }

        @Override
        public RefreshKernel finishInternal(RefreshInternal internal, boolean success) {
            if (internal == mRefreshHeader) {
                finishRefresh();
            } else if (internal == mRefreshFooter) {
                finishLoadMore(0, success, mFooterNoMoreData);
            }
            return this;
        }

        @Override
        public RefreshKernel setEnableNestedScroll(boolean enable) {
            mEnableNestedScroll = enable;
            return this;
        }
    }
}
