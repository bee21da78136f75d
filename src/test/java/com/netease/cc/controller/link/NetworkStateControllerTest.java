package com.netease.cc.controller.link;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.netease.ccrlsdk.CcSdkRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateControllerTest {

    @Rule
    public CcSdkRule sdk = new CcSdkRule();

    @Test
    public void unansweredRegistrationTimesOutAndLinksAgain() throws Exception {
        sdk.server.responder = (sid, cid, request) -> sid == 6144 && cid == 105 ? null : sdk.server.defaultAnswer(sid, cid, request);
        sdk.command(new JSONObject().put("func", "openSDK").put("gameType", "1001").put("gameName", "LH3")
                .put("urlScheme", "lh3ccrl").put("ticketType", 1));
        assertNotNull(sdk.await(6144, 105));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        PendingIntent[] timeout = new PendingIntent[1];
        sdk.idleUntil(() -> {
            for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
                timeout[0] = shadowOf(a.operation).getSavedIntent().getIntExtra("param_cid", 0) == 105 ? a.operation : timeout[0];
            }
            return timeout[0] != null;
        });
        sdk.server.responder = sdk.server::defaultAnswer;
        Thread.sleep(2100); // a new link is not started within 2 s of the last one
        timeout[0].send();
        assertNotNull(sdk.await(6144, 105));
    }
}
