/*
 * Draws a spinner made of twelve capsule-shaped spokes with stepped alpha, and rotates it in
 * 30-degree steps while running. An infinite linear ValueAnimator drives rotateAngle through
 * onAnimationUpdate, which invalidates the drawable so draw repaints at the new angle. The spoke
 * path is cached and rebuilt only when the bounds size changes. start attaches this as the update
 * listener and stop detaches all listeners before cancelling, so the pair can be called
 * repeatedly.
 */
package com.evmeto.livesdk.base.internal;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.view.animation.LinearInterpolator;

public class ProgressDrawable extends PaintDrawable implements ValueAnimator.AnimatorUpdateListener,Animatable {
    protected int lastWidth = 0;
    protected int lastHeight = 0;
    protected int rotateAngle = 0;
    protected Path arcPath = new Path();
    protected ValueAnimator animator;

    public ProgressDrawable() {
        // 30 to 3600 over 10000 ms, repeated without end, gives ten full turns in ten seconds,
        // which is one turn per second.
        this.animator = ValueAnimator.ofInt(30, 3600);
        this.animator.setDuration(10000);
        this.animator.setInterpolator(new LinearInterpolator());
        this.animator.setRepeatCount(-1);
        this.animator.setRepeatMode(ValueAnimator.RESTART);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Integer division snaps the angle to a multiple of 30, for example 45 becomes 30 and 89
        // becomes 60, so the spinner ticks from spoke to spoke and does not turn smoothly.
        this.rotateAngle = (int) animation.getAnimatedValue() / 30 * 30;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        final int width = bounds.width();
        final int height = bounds.height();
        // Spoke thickness is one twentieth of the width, at least 1; for a width of 100, pw is 5.
        final int pw = Math.max(1, width / 20);

        // With pw 5 and width 100, each spoke is a capsule from x 70 to x 100 around the vertical
        // centre, made of two circles of radius 5 joined by a rectangle.
        if (lastWidth != width || lastHeight != height) {
            arcPath.reset();
            arcPath.addCircle(width - pw, height / 2, pw, Path.Direction.CW);
            arcPath.addRect(width - pw * 5, height / 2 - pw, width - pw, height / 2 + pw, Path.Direction.CW);
            arcPath.addCircle(width - pw * 5, height / 2, pw, Path.Direction.CW);
            lastWidth = width;
            lastHeight = height;
        }

        canvas.save();
        canvas.rotate(this.rotateAngle, width / 2, height / 2);
        // Each of the twelve spokes is drawn after a further 30-degree rotation, so the rotations
        // add up around the centre.
        for (int degree = 0; degree < 360; degree += 30) {
            // Alpha starts at 85 for the first spoke and rises by 17 for each spoke after it,
            // which gives the fading tail.
            paint.setAlpha((degree / 30 + 5) * 17);
            canvas.rotate(30, width / 2, height / 2);
            canvas.drawPath(arcPath, paint);
        }
        canvas.restore();
    }

    @Override
    public void start() {
        // The listener is attached only here, since stop removes it; the check keeps a running
        // animator from being restarted.
        if (!this.animator.isRunning()) {
            this.animator.addUpdateListener(this);
            this.animator.start();
        }
    }


    @Override
    public void stop() {
        if (this.animator.isRunning()) {
            // All update listeners are removed as well as plain listeners, so the next start adds
            // this drawable back exactly once.
            this.animator.removeAllListeners();
            this.animator.removeAllUpdateListeners();
            this.animator.cancel();
        }
    }

    @Override
    public boolean isRunning() {
        return this.animator.isRunning();
    }
}
