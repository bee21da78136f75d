/*
 * Names the entry directions of a dialog; each call to getAnimator returns a new slide-in animator
 * for its direction.
 */
package com.netease.cc.utils.anim;

/** How an EffectDialog enters. */
public enum EffectsType {
    SlideBottom, SlideTop, SlideLeft, SlideRight;

    public BaseAnimator getAnimator() {
        switch (this) {
            case SlideTop: return new SlideInTopAnimator();
            case SlideLeft: return new SlideInLeftAnimator();
            case SlideRight: return new SlideInRightAnimator();
            // SlideBottom takes this default branch.
            default: return new SlideInBottomAnimator();
        }
    }
}
