/*
 * FrameLayout that clips its children to a rounded rectangle whose radius is half the height,
 * which gives round ends; a 200×48 frame gets radius 24.
 */
package com.netease.cc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A frame whose content is clipped to rounded corners (half the height). */
public class RoundRectFrameLayout extends FrameLayout {

    private final Path clip = new Path();

    public RoundRectFrameLayout(Context context) {
        super(context);
    }

    public RoundRectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // Clipping in dispatchDraw, before the children draw, limits the clip to them; the frame's
        // own background, drawn earlier in draw(), is not clipped.
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
    }
}
