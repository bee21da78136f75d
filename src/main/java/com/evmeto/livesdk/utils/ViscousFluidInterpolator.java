/*
 * Animation easing curve that rises steeply at first and then flattens, scaled so that an input of
 * 1 maps to 1.
 */
package com.evmeto.livesdk.utils;

import android.view.animation.Interpolator;

public class ViscousFluidInterpolator implements Interpolator {
    /** Controls the viscous fluid effect (how much of it). */
    private static final float scale  = 8;

    /**
     * The input is scaled by 8. Below 1 the curve is x - (1 - e^-x); above 1 it is an exponential
     * approach to 1 that starts at e^-1, so both pieces meet at x = 1 with the same value.
     */
    private static float viscousFluid(float x) {
        x *= scale;
        if (x < 1.f) {
            x -= 1.f - (float) Math.exp(-x);
        } else {
            float start = 0.36787944117f;   // 1/e == exp(-1)
            x = 1.f - (float) Math.exp(1.f - x);
            x = start + x * (1.f - start);
        }
        return x;
    }
    /**
     * viscousFluid(1) is about 0.9994, so normalizer is about 1.0006 and stretches the output to
     * end at 1. offset is whatever rounding leaves, about 0.
     */
    private static final float normalizer = 1.0f / viscousFluid(1.0f);

    private static final float offset = 1.0f - normalizer * viscousFluid(1.0f);

    @Override
    public float getInterpolation(float input) {
        final float interpolated = normalizer * viscousFluid(input);
        // offset is added only to positive results, so an input of 0 still yields exactly 0.
        if (interpolated > 0) {
            return interpolated + offset;
        }
        return interpolated;
    }
}
