/*
 * Drives CCRecordLiveSDKMgr through JSON commands sent with sdk.command and checks the results:
 * the JSON replies, messages reaching the test server, started activities, LoginManager state and
 * posted events. The tests cover open, registration and login, rejected open parameters, a failed
 * login followed by a kick-out, and closing by command or by the close button. Each test starts
 * from the CcSdkRule set-up and leaves teardown to it.
 */
package com.netease.ccrlsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.tcp.CcStandInServer;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.controller.login.LoginManager;
import com.netease.cc.controller.login.event.LoginEvent;
import com.netease.cc.controller.login.event.LoginStateEvent;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CCRecordLiveSDKMgrTest {

    @Rule
    public CcSdkRule sdk = new CcSdkRule();

    /**
     * Holds LoginEvent and LoginStateEvent objects in arrival order, so the last element shows
     * which came last.
     */
    private final List<Object> loginEvents = new ArrayList<>();

    @Subscribe
    public void onEvent(LoginEvent event) {
        loginEvents.add(event);
    }

    @Subscribe
    public void onEvent(LoginStateEvent event) {
        loginEvents.add(event);
    }

    /**
     * The full openSDK command; the rejection test replaces one field at a time.
     */
    private static JSONObject open() throws Exception {
        return new JSONObject().put("func", "openSDK").put("gameType", "1001").put("gameName", "LH3")
                .put("urlScheme", "lh3ccrl").put("ticketType", 1);
    }

    @Test
    public void openSdkLinksRegistersAndLogsInWithTheTicket() throws Exception {
        // State "1" in the reply means the command was accepted.
        assertEquals("1", new JSONObject(sdk.command(open())).getString("state"));
        CcStandInServer.Message register = sdk.await(6144, 105);
        // The registration's sn is a 3 followed by 15 lowercase hex digits.
        assertTrue(register.data.getString("sn").matches("3[0-9a-f]{15}"));
        assertNotNull(sdk.startNext(LiveSettingActivity.class));

        // The ticket passed here must show up as mpay_ticket in the 2/1 message.
        sdk.command(new JSONObject().put("func", "updateTicketInfo").put("ticketType", 1).put("unisdkTicket", "T-1"));
        assertEquals("T-1", sdk.await(2, 1).data.getString("mpay_ticket"));
        assertTrue(sdk.idleUntil(() -> LoginManager.getInstance().loggedIn));
        // The uid comes from the test server's login answer.
        assertEquals("100001", UserConfig.getUserUID());
        assertTrue(TCPClient.getInstance().isConnectedAndRegisterDevice());
        // Advances the main looper's clock by 41 s, after which a 6144/5 message must reach the
        // server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertNotNull(sdk.await(6144, 5));
    }

    @Test
    public void openSdkRejectsIncompleteConfig() throws Exception {
        // Each call breaks one field of the open command and reads the reason it is refused with.
        JSONObject noGame = new JSONObject(sdk.command(open().put("gameType", "")));
        assertEquals("0", noGame.getString("state"));
        assertEquals("live param error :check gametype and gamename", noGame.getString("reason"));
        // A scheme with no matching intent in the manifest is refused.
        JSONObject noScheme = new JSONObject(sdk.command(open().put("urlScheme", "nowhere")));
        assertEquals("AndroidManifest no urlScheme intent", noScheme.getString("reason"));
        // ticketType -1 with no other account data is refused.
        JSONObject noTicket = new JSONObject(sdk.command(open().put("ticketType", -1)));
        assertEquals("no target ticketType and  no urs data", noTicket.getString("reason"));
        JSONObject unknown = new JSONObject(sdk.command(new JSONObject().put("func", "fly")));
        assertEquals("methodId not found,please check", unknown.getString("reason"));
        // None of the refused commands leaves the SDK initialised.
        assertFalse(CCRecordLiveSDKMgr.getInstance().hasInitSDK());
    }

    @Test
    public void failedLoginAndKickOutReachTheScreens() throws Exception {
        EventBus.getDefault().register(this);
        // Login messages 2/1 get result 999 with a reason; every other message gets the default
        // answer.
        sdk.server.responder = (sid, cid, request) -> sid == 2 && cid == 1
                ? new JSONObject().put("result", 999).put("reason", "x") : sdk.server.defaultAnswer(sid, cid, request);
        sdk.openAndLogIn();
        assertTrue(sdk.idleUntil(() -> !loginEvents.isEmpty()));
        // The failed login reaches the screens as a LoginEvent whose loginCode is the server's
        // 999.
        assertEquals(999, ((LoginEvent) loginEvents.get(0)).getInt("loginCode"));

        sdk.server.responder = sdk.server::defaultAnswer;
        // With the default answer restored, a new ticket logs in.
        sdk.command(new JSONObject().put("func", "updateTicketInfo").put("ticketType", 1).put("unisdkTicket", "T-2"));
        assertTrue(sdk.idleUntil(() -> LoginManager.getInstance().loggedIn));
        // A push of 6144/20 kicks the account out, ending with a LoginStateEvent and a logged-out
        // state.
        sdk.server.push(6144, 20, new JSONObject().put("x", 1));
        assertTrue(sdk.idleUntil(() -> loginEvents.get(loginEvents.size() - 1) instanceof LoginStateEvent));
        assertFalse(LoginManager.getInstance().loggedIn);
        assertFalse(UserConfig.getLoginState());
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void closeSdkTearsDown() throws Exception {
        sdk.openAndLogIn();
        assertTrue(CCRecordLiveSDKMgr.getInstance().hasInitSDK());
        assertEquals("1", new JSONObject(sdk.command(new JSONObject().put("func", "closeSDK"))).getString("state"));
        // Teardown work runs on the main looper, so 400 ms are idled before checking that it is
        // done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(CCRecordLiveSDKMgr.getInstance().hasInitSDK());
        assertFalse(LoginManager.getInstance().loggedIn);
    }

    @Test
    public void closeButtonSendsCloseEventBeforeTeardown() throws Exception {
        sdk.openAndLogIn();
        // Taps the close button on the setting screen.
        sdk.startNext(LiveSettingActivity.class).findViewById(R.id.ccrlsdk_btn_topother).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The host callback receives the closeSDKEvent, and the SDK ends up not initialised.
        assertTrue(sdk.events.contains("{\"type\":\"callback\",\"func\":\"closeSDKEvent\"}"));
        assertFalse(CCRecordLiveSDKMgr.getInstance().hasInitSDK());
    }
}
