/*
 * Draws one filled, anti-aliased circle in a fixed colour, centred in the view.
 */
package com.evmeto.livesdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 实心圆点
 */
public class CircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FF7043"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side. A 100×60 view gets a circle of radius 30 centred at
        // (50, 30), touching the top and bottom edges.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
    }
}
