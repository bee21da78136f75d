/*
 * Checks that a Capturer can be reconfigured and restarted from inside its own capture callback.
 * The first callback configures a new 4x4 input surface, starts a second capture and opens the
 * first latch, and frames drawn on that new surface must then reach the second callback.
 */
package com.evmeto.lib.player;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Frames are drawn on the reader's surface, which hands them to the capture thread's listener. */
@RunWith(RobolectricTestRunner.class)
public class CapturerTest {

    /** Posts frames until the latch opens, since the listener is attached once the thread runs. */
    private static boolean awaitFrames(Surface surface, CountDownLatch latch) throws InterruptedException {
        // Up to 100 rounds of a 50 ms wait, about 5 seconds; each round posts one frame, and a
        // null dirty rect locks the whole surface.
        for (int i = 0; i < 100 && latch.getCount() > 0; i++) {
            surface.unlockCanvasAndPost(surface.lockCanvas(null));
            latch.await(50, TimeUnit.MILLISECONDS);
        }
        return latch.getCount() == 0;
    }

    @Test
    public void startsTheNextCaptureFromTheCallback() throws Exception {
        Capturer capturer = new Capturer();
        Rect none = new Rect();
        // A one-element array lets the callback hand the new surface back to the test.
        Surface[] nextSurface = new Surface[1];
        CountDownLatch first = new CountDownLatch(1);
        CountDownLatch second = new CountDownLatch(1);
        capturer.config(4, 4, none, null, none, false);
        Surface surface = capturer.getInputSurface();
        capturer.start(bitmap -> {
            capturer.config(4, 4, none, null, none, false);
            nextSurface[0] = capturer.getInputSurface();
            capturer.start(next -> second.countDown());
            first.countDown();
        });
        assertTrue(awaitFrames(surface, first));
        // nextSurface[0] is read only after the first latch opened, so the callback has already
        // set it.
        assertTrue(awaitFrames(nextSurface[0], second));
    }
}
