/*
 * Runs the whole DYPointManager path against LiveApiServer in one scenario: tracked events upload
 * in batches of ten, a black list entry on the server keeps one key from being sent, and going to
 * the background puts pending dots into the new_dot_cache preference until the app returns. The
 * activity built mid-test brings the process to the foreground, and its pause and stop send it to
 * the background. Each test starts with a fresh server and an initialised manager, and teardown
 * ends the activity before closing the server.
 */
package com.evmeto.sdk.dot2;

import static com.evmeto.sdk.dot2.TestDotInit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.standin.LiveApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import tv.douyu.misc.helper.SpHelper;

@RunWith(RobolectricTestRunner.class)
public class PointManagerTest {
    private LiveApiServer api;

    private final TestDotInit dotInit = new TestDotInit();

    private ActivityController<Activity> activity;

    @After
    public void tearDown() {
        activity.pause().stop().destroy();
        // Idling after ending the activity lets main-looper work caused by the lifecycle change
        // run before the server is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        api.close();
    }

    @Before
    public void setUp() throws Exception {
        api = new LiveApiServer();
        dotInit.host = api.getUrl();
        dotInit.initPointManager();
    }

    private int dotsWithAction(String ac) {
        int count = 0;
        for (JSONObject dot : api.getDots()) {
            if (ac.equals(dot.getString("ac"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * One test, started right after init: the cache merge that DotCacheObserver schedules 15 s
     * after init must not run in between.
     */
    @Test
    public void uploadsBatchesOfTenSamplesByTheBlackListAndCachesInBackground() throws Exception {
        for (int i = 0; i < 10; i++) {
            DYPointManager.getInstance().trackEvent("a.1.1");
        }
        waitFor(() -> dotsWithAction("a") == 10);
        // The uploaded dot carries the device id that TestDotInit returns.
        assertEquals("device-1", api.getDots().get(0).getString("d"));

        // The server now lists b.1.1 at level 0; the six idle seconds and the wait below let that
        // list reach the DYKV store before any b event is tracked.
        api.setBlackListLevel("b.1.1", 0);
        activity = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> DYKV.with("DYPointManager").getString("black_list").contains("b.1.1"));
        for (int i = 0; i < 10; i++) {
            DYPointManager.getInstance().trackEvent("b.1.1");
            DYPointManager.getInstance().trackEvent("a.1.1");
        }
        // The twenty interleaved events must yield ten more a dots, a second full batch, while all
        // ten b dots are dropped.
        waitFor(() -> dotsWithAction("a") == 20);
        assertEquals(0, dotsWithAction("b"));

        for (int i = 0; i < 3; i++) {
            DYPointManager.getInstance().trackEvent("c.1.1");
        }
        // Three c dots are fewer than a batch, so stopping the activity writes them to the cache
        // and not to the server.
        activity.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> new SpHelper().getString("new_dot_cache").contains("\"ac\":\"c\""));
        assertEquals(0, dotsWithAction("c"));

        for (int i = 0; i < 7; i++) {
            DYPointManager.getInstance().trackEvent("c.1.1");
        }
        // Three cached and seven new c dots make ten, and they must all be uploaded after the
        // activity resumes.
        activity.start().resume();
        waitFor(() -> dotsWithAction("c") == 10);
    }
}
