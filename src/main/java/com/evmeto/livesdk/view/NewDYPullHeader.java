/*
 * Serves as a pull-to-refresh header that fades in a placeholder image while the user drags, then
 * swaps it for a frame animation once the refresh animator starts. Its child views are inflated
 * lazily on the first state change, so calls made before that find null views and do nothing.
 * Reaching the None state stops the animation, hides the animated image and leaves the placeholder
 * visible but fully transparent for the next pull.
 */
package com.evmeto.livesdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.livesdk.base.api.bean.RefreshState;
import com.evmeto.livesdk.base.api.bean.SpinnerStyle;
import com.evmeto.livesdk.listener.RefreshHeader;
import com.evmeto.livesdk.listener.RefreshKernel;

public class NewDYPullHeader extends FrameLayout implements RefreshHeader {

    /**
     * Guards initViews so the layout is inflated only once, although onStateChanged calls it on
     * every state change.
     */
    private boolean inflated = false;
    private ImageView placeHolderView;
    private ImageView animView;
    private AnimationDrawable animDrawable;
    /**
     * Last state passed to onStateChanged; onReleased stops changing the placeholder alpha while
     * it is Refreshing.
     */
    private RefreshState refreshState;

    private void initViews(Context context) {
        if (inflated) {
            return;
        }
        inflated = true;

        View view = LayoutInflater.from(context).inflate(R.layout.view_new_dy_pull_header, this);
        placeHolderView = view.findViewById(R.id.place_holder_iv);
        animView = view.findViewById(R.id.anim_iv);
        // The anim_iv background in the layout must be an AnimationDrawable, or this cast throws.
        animDrawable = (AnimationDrawable) animView.getBackground();
        resetViews();
    }

    private void startAnimation() {
        if (animView != null && animDrawable != null) {
            // Puts the drawable back if the background was cleared, and stops a running animation
            // first so that start replays it from the beginning.
            if (animView.getBackground() == null) {
                animView.setBackground(animDrawable);
            }
            if (animDrawable.isRunning()) {
                stopAnimation();
            }
            if (placeHolderView != null) {
                placeHolderView.setVisibility(GONE);
            }
            animView.setVisibility(VISIBLE);
            animDrawable.start();
        }
    }

    private void stopAnimation() {
        if (animView != null && animDrawable != null) {
            if (animView.getBackground() == null) {
                return;
            }
            if (animDrawable.isRunning()) {
                // Rewinds to the first frame before stopping, so the image rests on frame 0 rather
                // than wherever playback was.
                animDrawable.selectDrawable(0);
                animDrawable.stop();
            }
        }
    }

    private void resetViews() {
        stopAnimation();
        if (animView != null) {
            animView.setVisibility(GONE);
        }
        if (placeHolderView != null) {
            placeHolderView.setVisibility(VISIBLE);
            // Visible but transparent, so onReleased can raise the alpha as the pull grows.
            placeHolderView.setAlpha(0);
        }
    }

    public NewDYPullHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewDYPullHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NewDYPullHeader(Context context) {
        super(context);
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
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onReleased(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        if (refreshState == RefreshState.Refreshing) {
            return;
        }

        // fade the placeholder in once the pull passes 45dp
        if (placeHolderView != null) {
            // Maps the pull beyond 45dp onto 0..1. Example at density 2 with height 200:
            // dpToPx(45) is 90, so percent 0.8 gives (160 - 90) / 110, about 0.64. Below 45dp the
            // rate is negative and past the full height it exceeds 1; both are skipped, which
            // leaves the last alpha in place.
            float rate = (percent * height - dpToPx(45)) / (height - dpToPx(45));
            if (0 < rate && rate <= 1) {
                placeHolderView.setAlpha(rate);
            }
        }
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        startAnimation();
    }

    @Override
    public void onRefreshReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // Fixed value handed back to the refresh layout after every finish, whether or not it
        // succeeded.
        return 500;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        refreshState = newState;
        // The first state change is where the views get inflated, since none of the constructors
        // do it.
        initViews(getContext());
        switch (newState) {
            case None:
                resetViews();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    public void setBackgroundRes(int resId) {
        setBackgroundResource(resId);
    }


    public static int dpToPx(float value) {
        // Uses the system display density and adds 0.5 so the cast rounds positive values to the
        // nearest pixel, e.g. 45dp at density 2.75 is 123.75 + 0.5, truncated to 124.
        return (int) (value * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
