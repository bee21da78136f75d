/*
 * Base for entrance animations. start() centres the pivot on the target's measured size, creates a
 * fresh AnimatorSet, lets the subclass fill it in playAnimation(), and then starts it.
 */
package com.netease.cc.utils.anim;

import android.animation.AnimatorSet;
import android.view.View;

public abstract class BaseAnimator {
    /**
     * Default length in milliseconds. Subclasses read it while building animators, so setDuration
     * must be called before start.
     */
    protected long duration = 700;
    AnimatorSet animatorSet = new AnimatorSet();

    public final void start(View target) {
        target.setPivotX(target.getMeasuredWidth() / 2.0f);
        target.setPivotY(target.getMeasuredHeight() / 2.0f);

        // A new set for each start stops animators from an earlier run from piling up in the same
        // set.
        animatorSet = new AnimatorSet();
        playAnimation(target);

        animatorSet.start();
    }

    /**
     * 在这儿配置animatorSet
     *
     * @param target 目标view
     */
    protected abstract void playAnimation(View target);

    public final void setDuration(long mDuration) {
        this.duration = mDuration;
    }
}
