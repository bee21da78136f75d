/*
 * Runs a pull-to-refresh header inflated from view_dy_pull_header. While it is dragged, onReleased
 * moves the folded layout and the status label in proportion to the offset and picks the pull or
 * release label. When loading starts, the logo slides up from below and then switches to a frame
 * animation. 800 ms later, a loop of three pulsing circles begins and reposts itself every 1600
 * ms. The runnables and the slide listener post to the same view queue, so each clears pending
 * circle posts before adding one. onStateChanged updates refreshState, which the other callbacks
 * read. A return to None stops the loops and restores the resting views.
 */
package com.evmeto.livesdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.livesdk.base.api.bean.RefreshState;
import com.evmeto.livesdk.base.api.bean.SpinnerStyle;
import com.evmeto.livesdk.listener.RefreshHeader;
import com.evmeto.livesdk.listener.RefreshKernel;

/**
 * 下拉加载logo
 */
public class DYPullHeader extends FrameLayout implements RefreshHeader {

    private View headIcon, foldedLayout;
    private TextView statusText, titleText;
    private ImageView logoIcon;
    private CircleView circleView1, circleView2, circleView3;
    private TranslateAnimation slideAnimation;
    /**
     * Bottom margin of the folded layout as inflated, used as the base for the loading offset.
     */
    private int foldedBottomMargin;
    /**
     * Last state from onStateChanged; null before the first call.
     */
    private RefreshState refreshState;

    public DYPullHeader(Context context) {
        super(context);
        initView(context);
    }

    public DYPullHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DYPullHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's children to the header.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_dy_pull_header, this);
        this.setBackgroundColor(Color.parseColor("#eeeeee"));
        statusText = v.findViewById(R.id.text);
        titleText = v.findViewById(R.id.title_tv);
        foldedLayout = v.findViewById(R.id.layout_folded);
        circleView1 = v.findViewById(R.id.view_1);
        circleView2 = v.findViewById(R.id.view_2);
        circleView3 = v.findViewById(R.id.view_3);
        headIcon = v.findViewById(R.id.head_icon);
        logoIcon = v.findViewById(R.id.logo_icon);

        // Slides the logo from one of its own heights below its place up into its place, over 200
        // ms.
        slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f);
        slideAnimation.setDuration(200);
        slideAnimation.setInterpolator(new LinearInterpolator());
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The head icon gives way as soon as the logo starts to move.
                headIcon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If the state returned to None during the slide, the loops are not started and
                // the reset views stay.
                if (refreshState == RefreshState.None) {
                    return;
                }
                // The resource must inflate to an AnimationDrawable, or the cast below throws.
                logoIcon.setImageResource(R.drawable.new_load_anim);
                ((AnimationDrawable) logoIcon.getDrawable()).start();
                ((AnimationDrawable) logoIcon.getDrawable()).start();
                // Clearing first keeps only one circle post pending, because loadingAnimRunnable
                // schedules the same runnable at about the same moment.
                removeCallbacks(circleAnimRunnable);
                postDelayed(circleAnimRunnable, 800);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The folded layout's parent must be a RelativeLayout, as the cast assumes.
        foldedBottomMargin = ((RelativeLayout.LayoutParams) foldedLayout.getLayoutParams()).bottomMargin;
        resetViews();
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Only None changes views here; other states are only recorded.
        refreshState = newState;
        switch (newState) {
            case None:
                resetViews();
                break;
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void onReleased(boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
        // Ignored while refreshing, so drag handling does not move the views under the loading
        // animation.
        if (refreshState == RefreshState.Refreshing) {
            return;
        }
        // A percent of 1 or more means the drag passed the trigger height.
        if (percent >= 1) {
            statusText.setText(R.string.release_to_refresh_text);
        } else {
            statusText.setText(R.string.pull_to_refresh_text);
        }
        setPullOffset(offset);
    }

    @Override
    public void onLoadingStart(RefreshLayout refreshLayout, int height, int extendHeight) {
        if (logoIcon != null) {
            logoIcon.setImageResource(R.drawable.new_loading2);
            logoIcon.setVisibility(View.VISIBLE);
            logoIcon.startAnimation(slideAnimation);

            // Due when the 200 ms slide ends. It starts the frame animation without checking the
            // state, but resetViews removes it if the state reaches None first.
            postDelayed(loadingAnimRunnable, slideAnimation.getDuration());

            headIcon.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) foldedLayout.getLayoutParams();
            // Lifts the folded layout 10dp above its inflated margin while loading. For example,
            // 8px at density 2 becomes 28px.
            params.setMargins(0, 0, 0, foldedBottomMargin + dpToPx(10));
            foldedLayout.setLayoutParams(params);

            // INVISIBLE keeps the title's space, so the layout does not shift.
            titleText.setVisibility(View.INVISIBLE);
        }
    }

    private Runnable loadingAnimRunnable = new Runnable() {

        @Override
        public void run() {
            logoIcon.setImageResource(R.drawable.new_load_anim);
            ((AnimationDrawable) logoIcon.getDrawable()).start();
            ((AnimationDrawable) logoIcon.getDrawable()).start();
            removeCallbacks(circleAnimRunnable);
            postDelayed(circleAnimRunnable, 800);
        }
    };

    private Runnable circleAnimRunnable = new Runnable() {

        @Override
        public void run() {
            startCircleAnimations();
        }
    };

    /**
     * The circles start 0, 100 and 200 ms apart and each runs 400 ms, so a wave ends at 600 ms and
     * the next begins at 1600 ms. The loop runs until stopAnimations removes the post.
     */
    private void startCircleAnimations() {
        animateCircle(circleView1, 0);
        animateCircle(circleView2, 1);
        animateCircle(circleView3, 2);
        postDelayed(circleAnimRunnable, 400 * 4);
    }

    private void animateCircle(final View view, int index) {
        // Each circle grows from nothing to eight times its size about its centre while its alpha
        // rises from 0.4 to 1. It is visible only while animating.
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation animation = new AlphaAnimation(0.4f, 1.0f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 8, 0, 8, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        set.addAnimation(animation);
        set.addAnimation(scaleAnimation);
        set.setDuration(400);
        set.setStartOffset(index * 100);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        view.startAnimation(set);
    }

    public void setPullOffset(int offset) {
        // Moves the folded layout down one pixel for every six of offset, starting from -50dp, and
        // applies the result only while it is at most 0. At density 2, offset 300 gives -100 + 50
        // = -50px and offset 600 gives 0. Past that point, the last applied margin stays.
        int currentMargin = Integer.valueOf(0 - dpToPx(50) + offset / 6);
        if (currentMargin <= 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) foldedLayout.getLayoutParams();
            params.setMargins(0, 0, 0, currentMargin);
            foldedLayout.setLayoutParams(params);
        }

        // The status label starts 10dp up and moves one pixel for every three of offset, applied
        // only up to 5px. At density 2, offset 60 gives 0 and offset 75 gives 5. Offset 78 gives
        // 6, which is skipped.
        int statusMargin = Integer.valueOf(0 - dpToPx(10) + offset / 3);
        if (statusMargin <= 5) {
            // Fresh params replace any rules from the inflated layout and keep only horizontal
            // centring.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            params.setMargins(0, statusMargin, 0, 0);
            statusText.setLayoutParams(params);
        }
    }

    public int dpToPx(float dpValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; 10dp at density 2.75 is 27.5 + 0.5, truncated to 28.
        return (int) (dpValue * scale + 0.5f);
    }

    private void stopAnimations() {
        // Removing both posts breaks the self-reposting circle loop and cancels a pending
        // frame-animation start.
        removeCallbacks(loadingAnimRunnable);
        removeCallbacks(circleAnimRunnable);

        circleView1.clearAnimation();
        circleView1.setVisibility(View.INVISIBLE);
        circleView2.clearAnimation();
        circleView2.setVisibility(View.INVISIBLE);
        circleView3.clearAnimation();
        circleView3.setVisibility(View.INVISIBLE);
    }

    private void resetViews() {
        stopAnimations();

        // The logo goes back to the static image and is hidden, ready for the next slide-in.
        logoIcon.clearAnimation();
        logoIcon.setVisibility(View.GONE);
        logoIcon.setImageResource(R.drawable.new_loading2);
        headIcon.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPulling(float percent, int offset, int extendHeight) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int extendHeight) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {

    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // Fixed finish delay reported to the layout.
        return 500;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    /**
     * Called by DYRefreshLayout.setHeaderBackgroundRes.
     */
    public void setBackgroundRes(int resId) {
        setBackgroundResource(resId);
    }
}
