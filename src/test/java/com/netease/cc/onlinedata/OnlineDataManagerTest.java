package com.netease.cc.onlinedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.constants.api.UrlConstants;
import com.netease.ccrlsdk.CcSdkRule;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineDataManagerTest {

    @Rule
    public CcSdkRule sdk = new CcSdkRule();

    private final List<String> updated = new ArrayList<>();

    @Subscribe
    public void onEvent(OnlineDataEvent event) {
        updated.add(event.name);
    }

    @Test
    public void newerAppConfigIsDownloadedAndApplied() throws Exception {
        sdk.openAndLogIn();
        try (MockWebServer web = new MockWebServer()) {
            web.start(java.net.InetAddress.getLoopbackAddress(), 0);
            web.enqueue(new MockResponse().setBody(new JSONObject().put("data", new org.json.JSONArray()
                    .put(new JSONObject().put("name", "app_config").put("version", "2").put("url", web.url("/ac").toString())))
                    .toString()));
            web.enqueue(new MockResponse().setBody("\uFEFF{\"config\":{\"data\":[{\"key\":\"tcp_max_bg_recon_count\",\"value\":\"7\"}]}}"));
            UrlConstants.allVersionPath = web.url("/mshare/allversion").toString();
            EventBus.getDefault().register(this);
            OnlineDataManager.getInstance().updateIfNetworkAvailable();
            assertTrue(sdk.idleUntil(() -> updated.contains("app_config")));
            EventBus.getDefault().unregister(this);
            assertEquals(7, OnlineAppConfig.getIntValue("tcp_max_bg_recon_count", 20));
            assertEquals("/mshare/allversion", web.takeRequest().getPath());
            assertEquals("/ac?os_type=android", web.takeRequest().getPath());
        }
    }
}
