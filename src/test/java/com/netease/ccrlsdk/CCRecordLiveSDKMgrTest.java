package com.netease.ccrlsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.tcp.CcStandInServer;
import com.netease.cc.controller.login.LoginManager;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CCRecordLiveSDKMgrTest {

    private CcStandInServer server;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new CcStandInServer();
        server.pointUrlConstantsHere();
        AppConfig.setDebugTcpConnectIp(RuntimeEnvironment.getApplication(), "127.0.0.1");
        AppConfig.setDebugTcpConnectPort(RuntimeEnvironment.getApplication(), server.getTcpPort());
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        CCRecordLiveSDKMgr.init(game);
        CCRecordLiveSDKMgr.setCcLiveSdkCallback(events::add);
    }

    @After
    public void tearDown() {
        CCRecordLiveSDKMgr.controllSDK("{\"func\":\"closeSDK\"}");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        server.stop();
    }

    private void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private CcStandInServer.Message await(int sid, int cid) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CcStandInServer.Message message = server.await(sid, cid, 50);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    @Test
    public void openSdkThenTicketLogsIn() throws Exception {
        String answer = CCRecordLiveSDKMgr.controllSDK(new JSONObject().put("func", "openSDK").put("gameType", "1001")
                .put("gameName", "LH3").put("urlScheme", "lh3ccrl").put("ticketType", 1).put("isDebug", "0").toString());
        assertEquals("1", new JSONObject(answer).getString("state"));
        assertNotNull(await(6144, 105));
        String ticket = CCRecordLiveSDKMgr.controllSDK(new JSONObject().put("func", "updateTicketInfo").put("ticketType", 1)
                .put("unisdkTicket", "T-1").toString());
        assertEquals("1", new JSONObject(ticket).getString("state"));
        CcStandInServer.Message login = await(2, 1);
        assertNotNull(login);
        idleUntil(() -> LoginManager.getInstance().loggedIn);
        assertTrue(LoginManager.getInstance().loggedIn);
    }
}
