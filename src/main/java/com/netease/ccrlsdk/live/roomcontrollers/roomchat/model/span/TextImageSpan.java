/*
 * An ImageSpan that sizes the line around its drawable and draws the drawable at one of four
 * vertical alignments, optionally with centred text on top. getSize gives the drawable's right
 * bound as the width and stretches the font metrics to the drawable's height; draw moves the
 * canvas to the chosen position, draws, and then restores it.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.netease.cc.utils.text.StringUtil;

public class TextImageSpan extends ImageSpan {
    private int alignMode = 0;

    private String text;
    private Paint.Align textAlign = Paint.Align.CENTER;//居中绘制
    private float textSize = 12f;
    private int textColor = Color.BLACK;
    private int offsetX = 0;
    private int offsetY = 0;

    public TextImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable);
        alignMode = verticalAlignment;
    }

    public TextImageSpan(Drawable drawable) {
        this(drawable, 0);
    }

    /**
     * Pixels subtracted, halved, from the drawing position in alignment mode 2; UrlImageSpannable
     * sets it when the text wraps.
     */
    int verticalOffset = 0;

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return 0;
        }
        Rect mRect = drawable.getBounds();
        // Centres the drawable on a point a quarter of the font height above the baseline: with
        // top -40 and bottom 10, centerY is 12, and a 60 px drawable gives descent 18 and ascent
        // -42, a line exactly 60 px tall.
        if (fm != null) {
            Paint.FontMetricsInt specificFm = paint.getFontMetricsInt();
            int fontHeight = specificFm.bottom - specificFm.top;
            int drHeight = (mRect.bottom - mRect.top) / 2;
            int centerY = fontHeight / 4;

            int top = drHeight - centerY;

            fm.descent = top;
            fm.bottom = top;

            fm.ascent = -(drHeight + centerY);
            fm.top = fm.ascent;

        }

        // bounds.right is the width when the bounds start at 0, as UrlImageSpannable sets them.
        return mRect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        if (b != null) {

            canvas.save();
            int transY = 0;
            switch (alignMode) {
                case 0:
                    // 以文字中线为准垂直居中
                    Paint.FontMetricsInt mPaintFontMetrics = paint.getFontMetricsInt();
                    // Takes the midpoint of baseline+ascent and baseline+descent, minus half the
                    // drawable: y 100, ascent -30, descent 8 and height 40 give 89-20=69.
                    transY = (mPaintFontMetrics.descent + y + y + mPaintFontMetrics.ascent) / 2 - b.getBounds().bottom / 2;
                    break;
                case 1:
                    // 靠近基线对齐
                    transY = y - b.getBounds().bottom + paint.getFontMetricsInt().descent / 2;
                    break;
                case 2:
                    // 在行内垂直居中，并扣除verticalOffset
                    int bHeight = b.getBounds().bottom;
                    int descent = paint.getFontMetricsInt().descent;
                    // Centres the drawable between top and bottom, then lifts it by half of
                    // verticalOffset: top 0, bottom 60, height 40 and offset 0 give 10.
                    transY = ((bottom - top) - b.getBounds().bottom-verticalOffset) / 2 + top;
                    break;
                case 3:
                    transY = y - b.getBounds().bottom + paint.getFontMetricsInt().descent * 6;
                    break;
            }
            canvas.translate(x, transY);//绘制图片位置
            b.draw(canvas);
            if(StringUtil.isValid(this.text)) {
                paint.setTextAlign(textAlign);
                paint.setTextSize(textSize);
                paint.setColor(textColor);
                Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
                final int centerX = b.getBounds().centerX() + offsetX;
                // Baseline that centres the text's top-to-bottom box inside the drawable bounds,
                // then moved by offsetY.
                int centerY = (b.getBounds().bottom + b.getBounds().top - fontMetricsInt.bottom - fontMetricsInt.top) / 2 + offsetY;
                canvas.drawText(this.text, centerX, centerY, paint);
            }
            canvas.restore();
        }
    }
}
