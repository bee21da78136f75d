/*
 * Drives DotFlow directly with a TestDotInit whose host each test sets, feeding it dots and
 * reading what LiveApiServer received. The first test starts against a refused port and then moves
 * host to the live server, so the failed batch is sent again. The second checks that saving the
 * cache and restoring it twice does not upload the same dots twice.
 */
package com.evmeto.sdk.dot2;

import static com.evmeto.sdk.dot2.TestDotInit.waitFor;
import static org.junit.Assert.assertEquals;

import com.evmeto.standin.LiveApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The batches of one DotFlow; PointManagerTest keeps the manager's single scenario. */
@RunWith(RobolectricTestRunner.class)
public class DotFlowTest {
    private final TestDotInit dotInit = new TestDotInit();

    /**
     * Builds a dot with the same device, install id and version that TestDotInit reports; uploads
     * are counted by their ac field, where key a.1.1 arrives as a.
     */
    private Dot dot(String key) {
        return Dot.getDot(null, key, null, "device-1", "0", "v1", System.currentTimeMillis());
    }

    @Test
    public void sendsABatchAgainAfterTheNetworkFailedIt() throws Exception {
        // nothing listens on port 1: the connection is refused
        dotInit.host = "http://127.0.0.1:1";
        dotInit.initPointManager();
        LiveApiServer api = new LiveApiServer();
        DotFlow flow = new DotFlow(dotInit, new BlackListObserver(dotInit));
        for (int i = 0; i < 10; i++) {
            flow.handleDot(dot("a.1.1"));
        }
        waitFor(() -> dotInit.logs.stream().anyMatch(log -> log.startsWith("upload onFailure: -1")));

        // host is read again when the next upload is made, so after this switch the wait passes
        // only once all ten failed a dots have also reached the live server.
        dotInit.host = api.getUrl();
        flow.handleDot(dot("b.1.1"));
        waitFor(() -> api.getDots().stream().filter(d -> "a".equals(d.getString("ac"))).count() == 10);
        api.close();
    }

    @Test
    public void restoredCacheDotsAreSentOnce() throws Exception {
        LiveApiServer api = new LiveApiServer();
        dotInit.host = api.getUrl();
        dotInit.initPointManager();
        DotFlow flow = new DotFlow(dotInit, new BlackListObserver(dotInit));
        for (int i = 0; i < 5; i++) {
            flow.handleDot(dot("a.1.1"));
        }
        flow.saveToCache();
        flow.restoreCache();
        // A second restore must not add the five a dots again: once at least ten dots have
        // arrived, exactly five may carry ac a.
        flow.restoreCache();
        for (int i = 0; i < 5; i++) {
            flow.handleDot(dot("b.1.1"));
        }
        waitFor(() -> api.getDots().size() >= 10);
        assertEquals(5, api.getDots().stream().filter(d -> "a".equals(d.getString("ac"))).count());
        api.close();
    }
}
