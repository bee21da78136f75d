/*
 * Base drawable that keeps a single shared Paint, set up as an anti-aliased fill in a default
 * grey. Subclasses draw with that paint, and the color, alpha and color filter setters all change
 * it directly.
 */
package com.evmeto.livesdk.base.internal;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public abstract class PaintDrawable extends Drawable {
    protected Paint paint = new Paint();

    protected PaintDrawable() {
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
        // Default grey, used until setColor is called.
        this.paint.setColor(0xffaaaaaa);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever alpha or color is set.
        return PixelFormat.TRANSLUCENT;
    }
}
