/*
 * Draws a span of text on a rounded, colored background that is wider than the text, with both
 * colors given as strings for Color.parseColor. getSize reserves the text width plus 12 dp. draw
 * fills a rounded rectangle over that same width, extended 2 dp above and below the line. It then
 * draws the text 6 dp in, so the padding is equal on both sides.
 */
package com.evmeto.livesdk.floatUI.planB;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.evmeto.lib.utils.DYDensityUtils;

public class CornerBackgroundSpan extends ReplacementSpan {

    private String backgroundColor;
    private String textColor;
    private int cornerRadius;

    public CornerBackgroundSpan(String backgroundColor, String textColor, int cornerRadius) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Adds 6 dp of padding on each side. draw uses the same total, so the background matches
        // the width reserved in the line.
        return (int) (paint.measureText(text, start, end) + DYDensityUtils.dip2px(12.0F));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The Paint is shared with the rest of the text layout, so its color is saved here and
        // restored after drawing.
        int previousColor = paint.getColor();

        paint.setColor(Color.parseColor(backgroundColor));
        RectF rect = new RectF(x, top - DYDensityUtils.dip2px(2.0F),
                paint.measureText(text, start, end) + DYDensityUtils.dip2px(12.0F) + x, bottom + DYDensityUtils.dip2px(2.0F));
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        paint.setColor(Color.parseColor(textColor));
        canvas.drawText(text, start, end, x + DYDensityUtils.dip2px(6.0F), y, paint);

        paint.setColor(previousColor);
    }
}
