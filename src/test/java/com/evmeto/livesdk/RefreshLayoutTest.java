/*
 * Tests DYRefreshLayout and RefreshContentWrapper without the SDK environment. layout() inflates
 * the main frame into a fixed 600 by 800 area and returns its refresh layout. drag() feeds any
 * view a synthetic vertical swipe. The tests check four things: a short pull springs back, a long
 * pull refreshes once, a refresh inside the listener's interval finishes without calling it again,
 * and the wrapper finds the scrollable view inside the given content.
 */
package com.evmeto.livesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.livesdk.base.api.bean.RefreshState;
import com.evmeto.livesdk.view.DYRefreshLayout;
import com.evmeto.livesdk.view.RefreshContentWrapper;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RefreshLayoutTest {

    /**
     * Sets the static DYEnvConfig contexts and Fresco on every call before inflating, so each test
     * gets a fresh view tree.
     */
    private DYRefreshLayout layout() {
        Context app = RuntimeEnvironment.getApplication();
        DYEnvConfig.application = RuntimeEnvironment.getApplication();
        DYEnvConfig.context = DYEnvConfig.appContext = app;
        Fresco.initialize(app);
        View frame = LayoutInflater.from(app).inflate(R.layout.layout_main_frame, null);
        // Measured and laid out at exactly 600 by 800, so the touch coordinates used below fall
        // inside the view and a drag has a known length.
        frame.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 600, 800);
        return frame.findViewById(R.id.layout_main_refresh);
    }

    /**
     * One DOWN at fromY, ten MOVEs 16 ms apart, each a tenth further, then UP at toY 200 ms after
     * the start. For example 100 to 120 moves through 102, 104 and so on up to 120.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullDownPastTheHeaderRefreshesAndShortPullsSpringBack() {
        DYRefreshLayout layout = layout();
        AtomicInteger refreshes = new AtomicInteger();
        layout.setOnRefreshListener(l -> refreshes.incrementAndGet());
        drag(layout, 100, 120);
        // Advances looper time one second so the 20-pixel pull can settle. The listener must not
        // have fired.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0, refreshes.get());
        // A 600-pixel pull. The count is read straight after dispatch with no idle, so the
        // listener has already run once the UP event returns.
        drag(layout, 100, 700);
        assertEquals(1, refreshes.get());
        assertEquals(true, layout.isRefreshingState());
        layout.finishRefresh();
        // After finishRefresh, two seconds of looper time let the layout leave the refreshing
        // state.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(false, layout.isRefreshingState());
    }

    @Test
    public void refreshesWithinTheIntervalFinishWithoutAskingAgain() {
        DYRefreshLayout layout = layout();
        AtomicInteger refreshes = new AtomicInteger();
        // The second argument is the interval in ms, here 60 seconds.
        layout.setRefreshListener(l -> refreshes.incrementAndGet(), 60_000);
        layout.refreshIfIdle(null);
        layout.finishRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // A second request inside the 60-second interval. The listener count stays at one, and the
        // layout still ends up not refreshing.
        layout.refreshIfIdle(null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(1, refreshes.get());
        assertEquals(false, layout.isRefreshingState());
    }

    @Test
    public void theContentIsTheViewGivenAndTheScrollableViewTheOneInside() {
        Context app = RuntimeEnvironment.getApplication();
        FrameLayout content = new FrameLayout(app);
        ScrollView inner = new ScrollView(app);
        content.addView(inner);
        RefreshContentWrapper wrapper = new RefreshContentWrapper(content);
        // Called with nulls; the wrapper still resolves its content and scrollable views.
        wrapper.onInitialized(null, null, null);
        assertSame(content, wrapper.getContentView());
        assertSame(inner, wrapper.getScrollableView());
    }
}
