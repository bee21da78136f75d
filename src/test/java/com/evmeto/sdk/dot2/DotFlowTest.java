package com.evmeto.sdk.dot2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.foreback.ForebackConfig;
import com.evmeto.lib.foreback.ForebackManager;
import com.evmeto.sdk.dot2.filter.DotInterceptorConfig;
import com.evmeto.standin.LiveApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

/** The batches of one DotFlow; PointManagerTest keeps the manager's single scenario. */
@RunWith(RobolectricTestRunner.class)
public class DotFlowTest {
    private volatile String uploadUrl;
    private final List<String> logs = new CopyOnWriteArrayList<>();

    private final DotInit dotInit = new DotInit() {
        public void log(String tag, String msg) {
            logs.add(msg);
        }

        public OkHttpClient getOkHttpClient() {
            return null;
        }

        public String getBlackListUrl() {
            return uploadUrl;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public List<DotInterceptorConfig> getInterceptorConfigs() {
            return null;
        }

        public long getOccurTime() {
            return System.currentTimeMillis();
        }

        public String getDeviceId() {
            return "device-1";
        }

        public String getVersion() {
            return "v1";
        }

        public String getInstallId() {
            return "0";
        }
    };

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private Dot dot(String key) {
        return Dot.getDot(null, key, null, "device-1", "0", "v1", System.currentTimeMillis());
    }

    private void initPointManager() {
        Application app = RuntimeEnvironment.getApplication();
        DYEnvConfig.application = app;
        DYEnvConfig.context = DYEnvConfig.appContext = app;
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ForebackManager.init(new ForebackConfig.Builder().build());
        DYPointManager.init(app, dotInit);
    }

    @Test
    public void sendsABatchAgainAfterTheNetworkFailedIt() throws Exception {
        initPointManager();
        LiveApiServer api = new LiveApiServer();
        // nothing listens on port 1: the connection is refused
        uploadUrl = "http://127.0.0.1:1/fish3/app";
        DotFlow flow = new DotFlow(dotInit, new BlackListObserver(dotInit));
        for (int i = 0; i < 10; i++) {
            flow.handleDot(dot("a.1.1"));
        }
        waitFor(() -> logs.stream().anyMatch(log -> log.startsWith("upload onFailure: -1")));

        uploadUrl = api.getUrl() + "/fish3/app";
        flow.handleDot(dot("b.1.1"));
        waitFor(() -> api.getDots().stream().filter(d -> "a".equals(d.getString("ac"))).count() == 10);
        api.close();
    }

    @Test
    public void restoredCacheDotsAreSentOnce() throws Exception {
        initPointManager();
        LiveApiServer api = new LiveApiServer();
        uploadUrl = api.getUrl() + "/fish3/app";
        DotFlow flow = new DotFlow(dotInit, new BlackListObserver(dotInit));
        for (int i = 0; i < 5; i++) {
            flow.handleDot(dot("a.1.1"));
        }
        flow.saveToCache();
        flow.restoreCache();
        flow.restoreCache();
        for (int i = 0; i < 5; i++) {
            flow.handleDot(dot("b.1.1"));
        }
        waitFor(() -> api.getDots().size() >= 10);
        assertEquals(5, api.getDots().stream().filter(d -> "a".equals(d.getString("ac"))).count());
        api.close();
    }
}
