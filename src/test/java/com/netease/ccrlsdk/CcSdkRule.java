package com.netease.ccrlsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.tcp.CcStandInServer;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.controller.login.LoginManager;
import com.netease.cc.tcp.TcpReconnectManager;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test set-up of the SDK: the stand-in CC servers, the game activity, an event list; the SDK closed after. */
public class CcSdkRule extends ExternalResource {

    public CcStandInServer server;
    public final List<String> events = new ArrayList<>();
    public Activity game;

    @Override
    protected void before() throws Throwable {
        server = new CcStandInServer();
        server.pointUrlConstantsHere();
        AppConfig.setDebugTcpConnectIp(RuntimeEnvironment.getApplication(), "127.0.0.1");
        AppConfig.setDebugTcpConnectPort(RuntimeEnvironment.getApplication(), server.getTcpPort());
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        CCRecordLiveSDKMgr.getInstance().loginToken = null;
        CCRecordLiveSDKMgr.init(game);
        CCRecordLiveSDKMgr.setCcLiveSdkCallback(events::add);
    }

    @Override
    protected void after() {
        CCRecordLiveSDKMgr.controllSDK("{\"func\":\"closeSDK\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        server.stop();
        // the process lives on between tests: let the link's 2 s reconnect guard pass and drop the link
        // and the background state that work still queued at teardown made again
        try {
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
        TCPClient leftover = ReflectionHelpers.getStaticField(TCPClient.class, "tcpClient");
        if (leftover != null) {
            leftover.onDestroy();
        }
        TcpReconnectManager.destroy();
    }

    /** Runs main-thread work until the condition holds (at most 20 s). */
    public boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    /** The next message of sid/cid that reaches the server, running main-thread work meanwhile. */
    public CcStandInServer.Message await(int sid, int cid) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CcStandInServer.Message message = server.await(sid, cid, 50);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    public String command(JSONObject command) {
        return CCRecordLiveSDKMgr.controllSDK(command.toString());
    }

    /** Opens the SDK (video live of game 1001) and logs in with a UniSDK ticket. */
    public void openAndLogIn() throws Exception {
        openAndLogIn("T-1");
    }

    /** Opens the SDK and logs in with this ticket (the stand-in's data names the accounts' states). */
    public void openAndLogIn(String ticket) throws Exception {
        command(new JSONObject().put("func", "openSDK").put("gameType", "1001").put("gameName", "LH3")
                .put("urlScheme", "lh3ccrl").put("ticketType", 1));
        command(new JSONObject().put("func", "updateTicketInfo").put("ticketType", 1).put("unisdkTicket", ticket));
        idleUntil(() -> LoginManager.getInstance().loggedIn);
    }

    /** The next activity started, built and resumed. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T startNext(Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        return null;
    }
}
