/*
 * Checks that calls made before init leave nothing in the dynamic loader. After init, each event
 * call must be queued in the loader as one text line in call order, until upload moves them all.
 * destroy first resets the static tracker, and GDPR reads true before init.
 */
package com.netease.leihuo.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.leihuo.tracker.constants.CurrencyUnit;
import com.netease.leihuo.tracker.constants.PayType;
import com.netease.leihuo.tracker.internal.dynamicloading.DynamicLoader;
import com.netease.leihuo.tracker.internal.dynamicloading.DynamicLoaderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdTrackerTest {

    @Test
    public void eventsAdsAndSettingsReachThePluginOnlyAfterInit() {
        AdTracker.destroy();
        AdTracker.login("r1", "s1", "hero");
        assertTrue(AdTracker.isGDPR());
        assertFalse(AdTracker.isLoaded("p1"));

        AdTracker.init(RuntimeEnvironment.getApplication(), "app", "key");
        DynamicLoader loader = DynamicLoaderFactory.getLoader();
        AdTracker.register("r1", "s1", "hero");
        AdTracker.pay("o1", "yuanbao", "gold", "p60", 6.0, CurrencyUnit.CNY, PayType.WECHAT);
        AdTracker.createRole("r1", "s1", "hero", "u1");
        // The login made before init left nothing behind, so only these four calls appear.
        AdTracker.logout("r1", "s1", "cfg", 2);
        assertEquals(List.of("register role=r1 server=s1 name=hero",
                "pay order=o1 currency=yuanbao type=gold product=p60 amount=6.0 server=CNY level=2",
                "createRole role=r1 server=s1 name=hero user=u1",
                "logout role=r1 server=s1 config=cfg times=2"), loader.getPendingEvents());
        // upload must move all four pending lines to the uploaded list and empty the queue.
        AdTracker.upload();
        assertEquals(4, loader.getUploadedEvents().size());
        assertTrue(loader.getPendingEvents().isEmpty());

        AdTracker.setUploadInterval(30);
        AdTracker.setAdult(true);
        AdTracker.setGDPR(false);
        assertEquals(30, AdTracker.getLastInterval());
        assertTrue(AdTracker.isAdult());
        assertFalse(AdTracker.isGDPR());
        // isLoaded("p1") stays false after init, as it was before.
        assertFalse(AdTracker.isLoaded("p1"));
        // Resets the static tracker so the next test starts from scratch.
        AdTracker.destroy();
    }
}
