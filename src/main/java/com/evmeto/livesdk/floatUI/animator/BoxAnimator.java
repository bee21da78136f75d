/*
 * Animates four box views between a stacked origin and fanned-out positions, and reports state
 * changes to a Callback. The constructor fixes each box's target offsets once. expand starts all
 * four animations toward those offsets and reports at once. collapse sends every box back to
 * translation zero, hides it, and counts finished animations so the collapsed state is reported
 * only once. The expanded flag and the sign of the stored offsets are state that these two methods
 * flip.
 */
package com.evmeto.livesdk.floatUI.animator;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

import com.evmeto.lib.utils.DYDensityUtils;

/**
 * 盒子动画管理器
 *
 */
public class BoxAnimator implements OnBoxAnimator {

    /**
     * Target distances are converted from dp to pixels once, when the class loads. 42 and 75 dp
     * give a point about 86 dp from the origin (sqrt(42² + 75²) ≈ 86), so together with 0 and 86
     * the four targets lie near one quarter circle.
     */
    private static final int firstOffset = DYDensityUtils.dip2px(42.0F);
    private static final int secondOffset = DYDensityUtils.dip2px(75.0F);
    private static final int thirdOffset = DYDensityUtils.dip2px(86.0F);

    public boolean locked = false;

    private boolean expanded = false;
    private boolean running = false;
    /**
     * Counts the boxes whose collapse animation has ended; each collapse resets it to zero.
     */
    private int collapseEndCount = 0;

    /**
     * Per-box target translations in pixels, indexed like boxViews; their sign flips between
     * collapse and expand.
     */
    private int[] translationY = new int[4];
    private int[] translationX = new int[4];
    /**
     * The array's runtime type is ImageView[], so every view stored in it must be an ImageView or
     * the store throws ArrayStoreException. The index order is leftTop, leftBottom, rightTop,
     * rightBottom, which differs from the constructor's parameter order.
     */
    private View[] boxViews = new ImageView[4];

    private Callback callback;

    public BoxAnimator(View leftTop, View rightTop, View leftBottom, View rightBottom,
                       Callback callback) {
        boxViews[0] = leftTop;
        boxViews[1] = leftBottom;
        boxViews[2] = rightTop;
        boxViews[3] = rightBottom;
        this.callback = callback;
        initOffsets();
    }

    /**
     * X offsets grow with the index and Y offsets are the same values reversed, so box i targets
     * (translationX[i], translationX[3 - i]): in dp, leftTop (0, 86), leftBottom (42, 75),
     * rightTop (75, 42), rightBottom (86, 0).
     */
    private void initOffsets() {
        translationX[0] = 0;
        translationX[1] = firstOffset;
        translationX[2] = secondOffset;
        translationX[3] = thirdOffset;

        for (int i = 0; i < 4; i++) {
            translationY[i] = translationX[3 - i];
        }
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * The animation always runs for 300 ms; the duration argument is not used.
     */
    @Override
    public void expand(int duration) {
        for (int i = 0; i < 4; i++) {
            // Math.abs restores the positive targets whatever sign an earlier collapse left, so
            // every expand reaches the same positions.
            translationX[i] = Math.abs(translationX[i]);
            translationY[i] = Math.abs(translationY[i]);
        }

        for (int i = 0; i < 4; i++) {
            final int boxIndex = i;
            boxViews[i].animate().setDuration(300)
                    .alpha(1)
                    .scaleX(1)
                    .scaleY(1)
                    .translationX(translationX[i])
                    .translationY(translationY[i])
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Each box is disabled while it moves and enabled again when its own
                            // animation ends.
                            boxViews[boxIndex].setEnabled(false);
                            boxViews[boxIndex].setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            boxViews[boxIndex].setEnabled(true);
                            boxViews[boxIndex].setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
        }
        // Both callbacks fire right after the animations start, not when they end, and before
        // expanded is set, so isExpanded() still returns the old value inside them.
        callback.onExpandChanged(true);
        callback.onToggleStarted(true);
        expanded = true;
    }

    @Override
    public void collapse(int duration) {
        // The stored offsets turn negative here and expand makes them positive again; the boxes
        // themselves go back to their origin.
        for (int i = 0; i < 4; i++) {
            translationX[i] = -Math.abs(translationX[i]);
            translationY[i] = -Math.abs(translationY[i]);
        }
        collapseEndCount = 0;

        for (int i = 0; i < 4; i++) {
            final int boxIndex = i;
            // Collapse also uses a fixed 300 ms; its duration argument is not read.
            boxViews[i].animate().setDuration(300)
                    .alpha(1)
                    .scaleX(1)
                    .scaleY(1)
                    .translationX(0)
                    .translationY(0)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            boxViews[boxIndex].setEnabled(false);
                            boxViews[boxIndex].setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            boxViews[boxIndex].setEnabled(true);
                            // A collapsed box is GONE, so it takes no clicks or layout space until
                            // expand makes it VISIBLE again.
                            boxViews[boxIndex].setVisibility(View.GONE);
                            // This runs once per box; onExpandChanged(false) is reported once,
                            // after the last box is gone.
                            if (++collapseEndCount == boxViews.length) {
                                callback.onExpandChanged(false);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
        }
        // Only onToggleStarted is reported at once here. onExpandChanged(false) waits until every
        // box's animation has ended.
        callback.onToggleStarted(false);
        expanded = false;
    }

    /**
     * Does nothing; the boxes and the stored offsets stay as they are.
     */
    @Override
    public void reposition(int duration, boolean cw) {
    }

    /**
     * onToggleStarted reports the direction as soon as a toggle begins. onExpandChanged reports
     * the settled state: at once for expand, and after the fourth box ends for collapse.
     */
    public interface Callback {
        void onExpandChanged(boolean isExpanded);
        void onToggleStarted(boolean expanding);
    }
}
