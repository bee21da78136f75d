/*
 * Implements all three Animation.AnimationListener callbacks as no-ops, so a subclass overrides
 * only the ones it needs.
 */
package com.netease.ccrlsdk.utils;

import android.view.animation.Animation;

/** Animation listener with empty callbacks. */
public class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
