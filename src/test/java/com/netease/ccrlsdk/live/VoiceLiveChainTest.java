/*
 * Runs the voice live flow. It opens the SDK with ticket type 1, live type 2 and main tag "pve",
 * hands in a unisdk ticket, and waits for login and the agreement flag. It then starts from
 * VoiceLiveActivity and binds CCRecordLiveService by hand. It checks the 546/1 start message, the
 * audio ticket inside the open-live event's liveInfo and the living state, and finally that an
 * audioTicketNeedRefresh command leads to a 546/3 message for the same channel.
 */
package com.netease.ccrlsdk.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.controller.login.LoginManager;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CcSdkRule;
import com.netease.ccrlsdk.live.activity.VoiceLiveActivity;
import com.netease.ccrlsdk.live.model.RecordLiveParam;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class VoiceLiveChainTest {

    @Rule
    public CcSdkRule sdk = new CcSdkRule();

    /**
     * Set only once the host has bound the service; the After hook skips teardown while it is
     * null.
     */
    private ServiceController<CCRecordLiveService> service;

    @After
    public void stopService() {
        if (service != null) {
            service.unbind().destroy();
        }
    }

    @Test
    public void voiceChainHandsTheTicketToTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        sdk.command(new JSONObject().put("func", "openSDK").put("gameType", "1001").put("gameName", "LH3")
                .put("urlScheme", "lh3ccrl").put("ticketType", 1).put("liveType", 2).put("mainTag", "pve"));
        sdk.command(new JSONObject().put("func", "updateTicketInfo").put("ticketType", 1).put("unisdkTicket", "T-1"));
        // There is no openAndLogIn call here: the openSDK and updateTicketInfo commands alone must
        // lead to a logged-in state.
        assertTrue(sdk.idleUntil(() -> LoginManager.getInstance().loggedIn && AppConfig.getCanLiveForSignAgreement()));
        VoiceLiveActivity voice = sdk.startNext(VoiceLiveActivity.class);
        voice.findViewById(R.id.btn_start_live).performClick();
        assertTrue(sdk.idleUntil(() -> !shadowOf(app).getBoundServiceConnections().isEmpty()));
        // created and bound with no other main-thread work between, as a device delivers the two
        service = Robolectric.buildService(CCRecordLiveService.class, new Intent(app, CCRecordLiveService.class)
                .putExtra("live_param", new RecordLiveParam().liveType(2)));
        // onCreate runs before onBind, now with a voice live param (liveType 2).
        service.get().onCreate();
        service.get().onBind(service.getIntent());

        JSONObject start = sdk.await(546, 1).data;
        assertEquals(400001, start.getInt("cid"));
        // The main tag given to openSDK must reach the start message as main_tag.
        assertEquals("pve", start.getString("main_tag"));
        assertTrue(sdk.idleUntil(() -> sdk.events.toString().contains("audioTicket")));
        // Takes the first reported event whose text mentions openLiveEvent and reads its liveInfo
        // object.
        String opened = sdk.events.stream().filter(e -> e.contains("openLiveEvent")).findFirst().get();
        JSONObject liveInfo = new JSONObject(opened).getJSONObject("liveInfo");
        assertEquals(400001, liveInfo.getInt("channelId"));
        // audioTicket is a JSON string whose info field is itself a JSON string, hence the two
        // nested parses. The ticket must begin with "voice-", the channel id 400001 and a dash.
        JSONObject info = new JSONObject(new JSONObject(liveInfo.getString("audioTicket")).getString("info"));
        assertTrue(info.getString("ticket").startsWith("voice-400001-"));
        assertTrue(info.has("unisdk_device_id"));
        assertEquals("1", new JSONObject(sdk.command(new JSONObject().put("func", "getLiveInfo"))).getString("isLiving"));

        sdk.server.await(546, 3, 10);
        // The refresh command must produce a 546/3 message carrying the same cid, 400001.
        sdk.command(new JSONObject().put("func", "audioTicketNeedRefresh"));
        assertEquals(400001, sdk.await(546, 3).data.getInt("cid"));
    }
}
