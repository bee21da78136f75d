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
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            alarm = shadowOf(a.operation).getSavedIntent().getIntExtra("param_cid", 0) == 105 ? a : alarm;
        }
        sdk.server.responder = sdk.server::defaultAnswer;
        Thread.sleep(2100); // a new link is not started within 2 s of the last one
        alarm.operation.send();
        assertNotNull(sdk.await(6144, 105));
    }
}
