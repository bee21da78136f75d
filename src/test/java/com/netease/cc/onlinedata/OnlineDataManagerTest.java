/*
 * Opens the SDK and logs in while subscribed to OnlineDataEvent, waits until both the app config
 * and the game gift config report an update, then checks values taken from the downloaded configs.
 */
package com.netease.cc.onlinedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.ccrlsdk.CcSdkRule;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class OnlineDataManagerTest {

    @Rule
    public CcSdkRule sdk = new CcSdkRule();

    /**
     * The subscriber writes to this list and the idleUntil condition reads it; a copy-on-write
     * list needs no lock for that.
     */
    private final List<String> updated = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(OnlineDataEvent event) {
        updated.add(event.name);
    }

    @Test
    public void newerConfigsAreDownloadedAndAppliedAtOpen() throws Exception {
        // Registered before opening, so update events sent during open are caught.
        EventBus.getDefault().register(this);
        sdk.openAndLogIn();
        assertTrue(sdk.idleUntil(() -> updated.contains("app_config") && updated.contains("game_gift_config")));
        EventBus.getDefault().unregister(this);
        // The default 20 is returned only if the key is missing; 7 comes from the downloaded app
        // config.
        assertEquals(7, OnlineAppConfig.getIntValue("tcp_max_bg_recon_count", 20));
        // The gift config download must carry os_type=android in its query.
        assertTrue(sdk.server.awaitHttp("/mshare/config/game_gift_config", 1000).contains("os_type=android"));
        // Sale id 1002 resolves to the gift named in the downloaded gift config.
        assertEquals("飞机", GiftConfigHelper.getGiftBySaleId(1002).name);
    }
}
