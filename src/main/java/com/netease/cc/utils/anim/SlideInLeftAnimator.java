/*
 * Slides the target in from 300 pixels to its left while fading it in. The fade runs 1.5 times the
 * slide duration, for example 1050 ms with the default 700.
 */
package com.netease.cc.utils.anim;

import android.animation.ObjectAnimator;
import android.view.View;

public final class SlideInLeftAnimator extends BaseAnimator {
    @Override
    protected final void playAnimation(View target) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(target, "translationX", -300, 0).setDuration(duration),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(duration * 3 / 2)
        );
    }
}
