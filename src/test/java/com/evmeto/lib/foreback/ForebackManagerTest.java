/*
 * Checks that ForebackManager tells a registered observer when the app goes to the foreground and
 * to the background, and that a removed observer hears nothing more. Activity state changes drive
 * the process lifecycle, and the main looper is idled for a second after each stop because the
 * lifecycle reports the stop with a delay.
 */
package com.evmeto.lib.foreback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The process lifecycle is one per class loader and keeps its activity counts from test to test:
 * this test gets a sandbox of its own (the extra instrumented package, the empty log facade,
 * changes nothing here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.evmeto.lib.xdanmuku.x", "com.evmeto.lib.huskar", "com.evmeto.lib.dylog"})
public class ForebackManagerTest {

    @Test
    public void tellsObserversWhenTheAppGoesToForegroundAndBackground() {
        // The lifecycle initializer provider must be set up before init so the process lifecycle
        // is hooked to activity callbacks.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ForebackManager.init(new ForebackConfig.Builder().build());
        List<String> events = new ArrayList<>();
        BaseForeback observer = new BaseForeback("recorder") {
            @Override
            public void onForeground() {
                events.add("foreground");
            }

            @Override
            public void onBackground() {
                events.add("background");
            }
        };
        ForebackManager.getInstance().addForeback(observer);

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Removing the observer before the second start/stop cycle is why exactly one foreground
        // and one background event are expected.
        ForebackManager.getInstance().removeForeback(observer);
        activity.start().resume().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(List.of("foreground", "background"), events);
    }
}
