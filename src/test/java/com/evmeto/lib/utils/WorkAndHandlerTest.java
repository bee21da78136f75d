/*
 * Tests two activity-bound utilities. DYWorkManager runs periodic work on a thread named after the
 * runnable and must stop running it once its activity is cancelled. DYMagicHandlerFactory hands
 * out one cached handler for each activity and owner pair. Removing an activity's handlers must
 * drop a message still pending, and a release build must still get a cached fallback handler when
 * the owner is null.
 */
package com.evmeto.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.handler.DYIMagicHandler;
import com.evmeto.lib.utils.handler.DYMagicHandler;
import com.evmeto.lib.utils.handler.DYMagicHandlerFactory;
import com.evmeto.lib.utils.workmanager.DYWorkManager;
import com.evmeto.lib.utils.workmanager.NamedRunnable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WorkAndHandlerTest {

    @Test
    public void runsPeriodicWorkOnNamedThreadsUntilItsActivityCancels() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountDownLatch threeRuns = new CountDownLatch(3);
        AtomicInteger runs = new AtomicInteger();
        List<String> threadNames = new CopyOnWriteArrayList<>();
        // Scheduled with the arguments 0 and 20; three runs must arrive within the 5 second wait.
        DYWorkManager.with(activity).schedule(new NamedRunnable("poll") {
            @Override
            protected void runTask() {
                threadNames.add(Thread.currentThread().getName());
                runs.incrementAndGet();
                threeRuns.countDown();
            }
        }, 0, 20);
        assertTrue(threeRuns.await(5, TimeUnit.SECONDS));
        // The worker thread's name is "dywm-" followed by the runnable's name.
        assertEquals("dywm-poll", threadNames.get(0));

        DYWorkManager.cancelForActivity(activity);
        // The first pause lets a run already under way finish before the count is sampled; the
        // count must then stay still for 200 ms, ten periods of 20 ms.
        Thread.sleep(100);
        int afterCancel = runs.get();
        Thread.sleep(200);
        assertEquals(afterCancel, runs.get());
    }

    @Test
    public void deliversHandlerMessagesOnlyWhileTheirActivityKeepsThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DYIMagicHandler owner = new DYIMagicHandler() {
        };
        DYMagicHandler handler = DYMagicHandlerFactory.getActivityHandler(activity, owner);
        // The same activity and owner give back the cached handler, and a new owner gets a
        // different one.
        assertSame(handler, DYMagicHandlerFactory.getActivityHandler(activity, owner));
        assertNotSame(handler, DYMagicHandlerFactory.getActivityHandler(activity, new DYIMagicHandler() {
        }));
        List<Integer> received = new ArrayList<>();
        handler.setListener(msg -> received.add(msg.what));

        handler.sendEmptyMessage(1);
        // Message 1 is delivered by this idle, before the handlers are removed.
        shadowOf(Looper.getMainLooper()).idle();
        // Message 2 is due after 100 ms, but the handlers are removed first, so idling for a full
        // second must not deliver it.
        handler.sendEmptyMessageDelayed(2, 100);
        DYMagicHandlerFactory.removeActivityHandlers(activity);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        assertEquals(List.of(1), received);
    }

    @Test
    public void givesReleaseBuildsAFallbackHandlerForANullFather() {
        // Switches to release mode, where a null owner must still give a non-null handler that is
        // cached like any other.
        DYEnvConfig.isDebug = false;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DYMagicHandler handler = DYMagicHandlerFactory.getActivityHandler(activity, null);
        assertNotNull(handler);
        assertSame(handler, DYMagicHandlerFactory.getActivityHandler(activity, null));
    }
}
