/*
 * Passes every touch to a pinch detector and a gesture detector, and turns their callbacks into
 * OnPlayerViewGestureListener calls. onGestureEnd is reported when a finger lifts or the touch is
 * cancelled. A scroll's kind is decided on the first scroll event and kept until the next down, so
 * a seek cannot turn into a volume change mid-drag. Distances are measured from the down point,
 * not from the previous event.
 */
package com.evmeto.sdk.player.gesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.evmeto.sdk.player.listener.OnPlayerViewGestureListener;

/**
 * The touch layer over the video: taps, long press, fling and pinch, and scrolls. A horizontal
 * scroll seeks (offset and progress in px from the start of the scroll); a vertical one sets the
 * brightness on the left half and the volume on the right half (offset in px, up positive).
 */
public class PlayerGestureView extends FrameLayout {
    private static final int NONE = 0;
    private static final int HORIZONTAL = 1;
    private static final int BRIGHTNESS = 2;
    private static final int VOLUME = 3;

    private OnPlayerViewGestureListener listener;
    private final GestureDetector detector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Reset to NONE on each down and set on the first scroll of the gesture.
     */
    private int scrollMode = NONE;

    public PlayerGestureView(Context context) {
        this(context, null);
    }

    public PlayerGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scrollMode = NONE;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener != null && listener.onSingleTap();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return listener != null && listener.onDoubleTap();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onLongPress();
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return listener != null && listener.onFling();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A null e1 leaves no start point to measure from, so the scroll is not handled.
                if (listener == null || e1 == null) {
                    return false;
                }
                int dx = (int) (e2.getX() - e1.getX());
                int dy = (int) (e1.getY() - e2.getY());
                if (scrollMode == NONE) {
                    // Ties go horizontal. Example: a down at x=100 on a 1080 px wide view, then a
                    // move 10 px right and 40 px up, gives dx=10 and dy=40. Since |dx| < |dy| and
                    // 100 < 540, the mode is BRIGHTNESS and the call is onVerticalScroll(40).
                    scrollMode = Math.abs(dx) >= Math.abs(dy) ? HORIZONTAL
                            : e1.getX() < getWidth() / 2f ? BRIGHTNESS : VOLUME;
                }
                switch (scrollMode) {
                    case HORIZONTAL:
                        // A horizontal scroll reports the same offset twice, once as progress and
                        // once as a scroll.
                        listener.onProgressChanged(dx);
                        return listener.onHorizontalScroll(dx);
                    case BRIGHTNESS:
                        return listener.onVerticalScroll(dy);
                    default:
                        return listener.onVolumeScroll(dy);
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                return listener != null && listener.onPinch();
            }
        });
    }

    public void setOnGestureListener(OnPlayerViewGestureListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pinch detector sees every event first, and its result does not change the return
        // value.
        scaleDetector.onTouchEvent(event);
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Sent after the detectors have handled the up or cancel, so a fling is reported before
        // the end.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onGestureEnd();
        }
        // Returning true whenever a listener is set keeps the view receiving the rest of the touch
        // sequence, even when the detector did not claim the event.
        return handled || listener != null;
    }
}
