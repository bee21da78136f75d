/*
 * Draws a vertical index of "#" and A to Z in equal slots and reports the letter under the finger
 * to a listener. Touches are mapped from y to a slot index. Down and move events highlight and
 * report a letter only when the slot changes and a listener is set. Lifting the finger clears the
 * highlight and always reports a letter, clamped to A or Z at the ends.
 */
package com.evmeto.livesdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evmeto.lib.utils.DYDensityUtils;

public class SlideBar extends View {

    /**
     * 每个字母分离
     */
    public static String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    /**
     * Without a listener, down and move events neither report a letter nor change the highlight.
     */
    private OnTouchLetterChangeListenner listener;

    public SlideBar(Context context) {
        super(context);
    }

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Paint paint = new Paint();

    /**
     * 是否触摸
     */
    private boolean touching = false;

    /**
     * -1 means no letter is highlighted; it is reset on lift.
     */
    private int currentIndex = -1;//选中的

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Integer slot height: a 540px view gives 27 slots of 20px, and each letter's baseline
        // sits at the bottom of its slot, so "#" is drawn at y 20 and "Z" at 540; any remainder is
        // left empty at the bottom.
        int t = height / letters.length;
        if (touching) {
            canvas.drawColor(Color.parseColor("#00000000"));
        }

        for (int i = 0; i < letters.length; i++) {
            paint.setColor(Color.parseColor("#cccccc"));
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            paint.setTextSize(DYDensityUtils.dipToPx(8.0F));

            if (i == currentIndex) {
                paint.setColor(Color.parseColor("#666666"));
                paint.setFakeBoldText(true);
            }

            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            float yPos = t * i + t;

            canvas.drawText(letters[i], xPos, yPos, paint);

            // Reset clears fake bold along with every other setting, which is why color, typeface,
            // antialiasing and size are set again on each iteration.
            paint.reset();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float fingerY = event.getY();

        int index = 0;
        if (getHeight() != 0) {
            // Scales the finger position to a slot: in a 540px view, y 100 gives (100 / 540) * 27
            // = 5, which is "E". Positions past the bottom or well above the top give indices
            // outside the array, which the checks below filter out.
            index = (int) ((fingerY / getHeight()) * letters.length);
        }

        int lastIndex = currentIndex;//上次的高亮
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;

                if (lastIndex != index) {
                    // Only indices 1 to 26, A to Z, are reported here.
                    if (listener != null && index > 0 && index < letters.length) {
                        currentIndex = index;
                        listener.onTouchLetterChanged(touching, letters[index]);

                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastIndex != index) {
                    if (listener != null && index > 0 && index < letters.length) {
                        currentIndex = index;
                        listener.onTouchLetterChanged(touching, letters[index]);

                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                currentIndex = -1;
                if (listener != null) {
                    // On lift the index is clamped, so a release at or above the top slot reports
                    // "A" and one past the bottom reports "Z".
                    if (index <= 0) {
                        listener.onTouchLetterChanged(touching, "A");
                    } else if (index > 0 && index < letters.length) {
                        listener.onTouchLetterChanged(touching, letters[index]);
                    } else if (index >= letters.length) {
                        listener.onTouchLetterChanged(touching, "Z");
                    }
                }
                invalidate();
                break;
        }

        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListenner listener) {
        this.listener = listener;
    }

    public interface OnTouchLetterChangeListenner {
        public void onTouchLetterChanged(boolean isOn, String s);
    }

}
