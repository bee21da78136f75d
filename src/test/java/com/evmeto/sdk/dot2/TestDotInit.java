/*
 * Implements DotInit for the dot tests and starts DYPointManager as the host app does, on the
 * Robolectric application. host is volatile because tests change it while uploads read it on other
 * threads through the two URL getters. logs is a copy-on-write list, so waitFor can scan it while
 * messages are being added. waitFor is the shared polling helper, and it also runs tasks queued on
 * the main looper.
 */
package com.evmeto.sdk.dot2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.foreback.ForebackConfig;
import com.evmeto.lib.foreback.ForebackManager;
import com.evmeto.sdk.dot2.filter.DotInterceptorConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

/** The dot settings of the dot tests: one device, the dot server at host, and the logs kept. */
class TestDotInit implements DotInit {
    volatile String host;
    final List<String> logs = new CopyOnWriteArrayList<>();

    /**
     * Only the message is kept, and tests match it by its prefix, as with upload onFailure.
     */
    public void log(String tag, String msg) {
        logs.add(msg);
    }

    public OkHttpClient getOkHttpClient() {
        return null;
    }

    public String getBlackListUrl() {
        return host + "/black/list";
    }

    public String getUploadUrl() {
        // Both URLs are built from host on every call, so changing host redirects later requests.
        return host + "/fish3/app";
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

    /** Starts the point manager with these settings, as the host does. */
    void initPointManager() {
        Application app = RuntimeEnvironment.getApplication();
        // All three DYEnvConfig context fields point at the Robolectric application before either
        // init call.
        DYEnvConfig.application = app;
        DYEnvConfig.context = DYEnvConfig.appContext = app;
        // the manifest's provider, which Robolectric does not start by itself
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // ForebackManager is set up with a default config before DYPointManager is started, in
        // that order.
        ForebackManager.init(new ForebackConfig.Builder().build());
        DYPointManager.init(app, this);
    }

    /**
     * Polls up to 100 times, 50 ms apart, for about five seconds in all. Each round idles the main
     * looper so tasks posted there run, and the final assertTrue fails the test if the condition
     * still does not hold.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
