/*
 * Checks that when the registration message gets no answer, the alarm broadcast carrying its sid,
 * cid and data makes the SDK link and send the registration again.
 */
package com.netease.cc.controller.link;

import static org.junit.Assert.assertNotNull;


import android.content.Intent;

import com.netease.ccrlsdk.CcSdkRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateControllerTest {

    @Rule
    public CcSdkRule sdk = new CcSdkRule();

    @Test
    public void unansweredRegistrationTimesOutAndLinksAgain() throws Exception {
        // Answers null for 6144/105, so the first registration is never replied to; every other
        // message gets the default answer.
        sdk.server.responder = (sid, cid, request) -> sid == 6144 && cid == 105 ? null : sdk.server.defaultAnswer(sid, cid, request);
        sdk.command(new JSONObject().put("func", "openSDK").put("gameType", "1001").put("gameName", "LH3")
                .put("urlScheme", "lh3ccrl").put("ticketType", 1));
        // The first registration reaches the server even though it will not be answered.
        assertNotNull(sdk.await(6144, 105));
        // Restoring the default answers lets the second registration succeed.
        sdk.server.responder = sdk.server::defaultAnswer;
        Thread.sleep(2100); // a new link is not started within 2 s of the last one
        // what the registration's timeout alarm delivers
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.netease.cc.tcp.re-connect")
                .putExtra("param_sid", 6144).putExtra("param_cid", 105).putExtra("param_data", "{}"));
        // The re-connect broadcast produces a second registration message at the server.
        assertNotNull(sdk.await(6144, 105));
    }
}
