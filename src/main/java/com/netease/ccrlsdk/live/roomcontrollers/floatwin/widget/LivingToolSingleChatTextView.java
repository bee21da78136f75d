/*
 * Single-line text view that runs its own marquee loop. Selecting it waits 500 ms, then every 20
 * ms shifts the text 2 px left until its end reaches the container's inner edge, and then notifies
 * the listener. The container and text widths must be supplied through setContainWidth and
 * setTextWidth before selecting, as the switcher does after each roll-in. Deselecting or losing
 * focus pauses the loop at its next run, and detaching cancels it.
 */
package com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewDebug;
import android.widget.TextView;

public class LivingToolSingleChatTextView extends TextView {
    public interface MarqueeCompleteListener {
        void onMarqueeComplete();
    }

    // 设置循环次数
    private int repeatCount = 1;
    // 每次移动的像素数
    private int scrollStep = 2;
    private MarqueeCompleteListener completeListener;
    // 是否暂停滚动
    private boolean paused = false;
    // 当前偏移值
    private int scrollOffset;
    // 文本宽度
    private int textWidth;

    private int containWidth;

    /**
     * 文本超出容器宽度时逐步滚动，滚完设定次数后通知监听
     */
    final Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            // Text that fits inside the inner width needs no scrolling, so completion is reported
            // at once and the loop ends.
            if (textWidth <= getParentWidth()) {
                if (completeListener != null) {
                    completeListener.onMarqueeComplete();
                }
                return;
            }
            // Set by deselecting or losing focus; the loop ends here without reposting, and the
            // offset is zeroed for the next start.
            if (paused) {
                scrollOffset = 0;
                return;
            }
            scrollOffset += scrollStep;
            scrollTo(scrollOffset, 0);

            if (textWidth != 0) {
                // The end is reached when scrollX >= textWidth - parentWidth. For example, 600 px
                // of text in a 400 px inner width stops at 200 px, after 100 steps of 2 px, about
                // 2 s. With passes left, the offset restarts at -parentWidth so the text re-enters
                // from the right edge.
                if (getScrollX() >= (textWidth - getParentWidth())) {
                    repeatCount--;
                    if (repeatCount <= 0) {
                        if (completeListener != null) {
                            completeListener.onMarqueeComplete();
                        }
                        return;
                    } else {
                        scrollOffset = -getParentWidth();
                    }
                }
            }

            postDelayed(this, 20);
        }
    };

    public LivingToolSingleChatTextView(Context context) {
        this(context, null);
    }

    public LivingToolSingleChatTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(16)
    public LivingToolSingleChatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        repeatCount = getMarqueeRepeatLimit();
        setMaxLines(1);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 让该view停止滚动
        removeCallbacks(marqueeRunnable);
    }

    @Override
    @ViewDebug.ExportedProperty(category = "focus")
    public boolean isFocused() {
        return false;
    }

    @ViewDebug.ExportedProperty
    @Override
    public boolean isSelected() {
        return false;
    }

    public void setOnMarqueeCompleteListener(MarqueeCompleteListener listener) {
        completeListener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateMarquee(selected);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateMarquee(focused);
    }

    @TargetApi(16)
    private void resetMarquee() {
        paused = false;
        repeatCount = getMarqueeRepeatLimit();
        scrollOffset = 0;
        scrollTo(scrollOffset, 0);
        removeCallbacks(marqueeRunnable);
    }

    private void updateMarquee(boolean focused) {
        if (focused) {
            startMarqueeScroll();
        } else {
            paused = true;
        }
    }

    public void setTextWidth(int textWidth) {
        this.textWidth = textWidth;
    }

    public void setContainWidth(int containWidth) {
        this.containWidth = containWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void startMarqueeScroll() {
        resetMarquee();
        postDelayed(marqueeRunnable, 500);
    }

    private int getParentWidth() {
        // Container width minus this view's own horizontal padding. For example, a 420 px
        // container with 10 px padding on each side gives 400.
        return containWidth - getPaddingLeft() - getPaddingRight();
    }


    @Override
    public int getMarqueeRepeatLimit() {
        return 1;
    }


}
