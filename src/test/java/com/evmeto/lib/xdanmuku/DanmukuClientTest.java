/*
 * Runs the DanmukuClient singleton against a local DanmuServer. setUp points DYEnvConfig at the
 * test application, starts the server and queues every listener callback in events, in arrival
 * order. tearDown restores the shadow keep-alive interval, stops the client and closes the server.
 * connect builds the login parameters, with a room id only when one is given, and points the
 * client at a single server on 127.0.0.1. Chat messages reach a ChatRoom through BarrageProxy,
 * which finds the receiver class generated for ChatRoom.
 */
package com.evmeto.lib.xdanmuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.xdanmuku.bean.ErrorBean;
import com.evmeto.lib.xdanmuku.bean.KeepLiveBean;
import com.evmeto.lib.xdanmuku.bean.RoomBean;
import com.evmeto.lib.xdanmuku.danmuku.DanmuListener;
import com.evmeto.lib.xdanmuku.danmuku.DanmukuClient;
import com.evmeto.lib.xdanmuku.x.ShadowJniDanmu;
import com.evmeto.sdk.danmu.parser.DYDanmuUtils;
import com.evmeto.standin.DanmuServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import sdk.douyu.danmu.BarrageProxy;

@RunWith(RobolectricTestRunner.class)
public class DanmukuClientTest {
    private DanmuServer server;
    private DanmukuClient client;
    /**
     * A blocking queue so a poll with a timeout can wait for callbacks made on the client's
     * threads.
     */
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DYEnvConfig.application = app;
        DYEnvConfig.context = DYEnvConfig.appContext = app;
        server = new DanmuServer();
        client = DanmukuClient.getInstance(app);
        client.setListener(new DanmuListener() {
            @Override
            public void onRoomBean(int code, RoomBean bean) {
                events.add(bean);
            }

            @Override
            public void onError(ErrorBean bean) {
                events.add(bean);
            }

            @Override
            public void onKeepLive(KeepLiveBean bean) {
                events.add(bean);
            }
        });
    }

    @After
    public void tearDown() {
        // The keep-alive interval is a static field, so it is put back to 30 seconds after the
        // test that shortens it.
        ShadowJniDanmu.keepAliveSeconds = 30;
        client.stop();
        server.close();
    }

    private void connect(String room, int port) {
        HashMap<String, String> login = new HashMap<>();
        // A null room leaves roomid out of the login, which the server answers with an error
        // frame.
        if (room != null) {
            login.put("roomid", room);
        }
        login.put("username", "anna");
        client.setParameters(login, new int[3]);
        client.connect(RuntimeEnvironment.getApplication(), new String[]{"127.0.0.1"}, new int[]{port},
                new String[0], new int[0], 0, 0, 0, 0L, 0);
    }

    @Test
    public void logsInKeepsAliveSendsAndReceivesTheRoomsChatThenLeaves() throws Exception {
        // A one-second keep-alive lets a KeepLiveBean arrive within the 5 second poll.
        ShadowJniDanmu.keepAliveSeconds = 1;
        ChatRoom room = new ChatRoom();
        // Registered before connecting so the room already gets the loginres message; its
        // generated receiver handles only chatmsg and loginres.
        BarrageProxy.getInstance().registerBarrage(room);
        connect("42", server.getPort());

        RoomBean login = (RoomBean) events.poll(5, TimeUnit.SECONDS);
        assertNotNull(login);
        assertEquals("anna", login.useName);
        assertEquals("loginres", room.received.poll(5, TimeUnit.SECONDS).get("type"));

        // The text contains "/" and "@", which come back escaped, so the received txt is unescaped
        // before comparing.
        client.sendChatMessage("hi/@all", 1, 0, 0L, 0);
        HashMap<String, String> chat = room.received.poll(5, TimeUnit.SECONDS);
        assertEquals("chatmsg", chat.get("type"));
        assertEquals("anna", chat.get("nn"));
        // The sender's uid in the chat must match the oid the login answer gave this user.
        assertEquals(login.oid, chat.get("uid"));
        assertEquals("hi/@all", DYDanmuUtils.unescape(chat.get("txt")));
        // The login RoomBean was taken from events earlier, so the next event is expected to be
        // the keep-alive.
        KeepLiveBean keepLive = (KeepLiveBean) events.poll(5, TimeUnit.SECONDS);
        assertEquals("1", keepLive.uc);
        assertEquals("1", keepLive.hot);

        client.stop();
        // Waits up to 50 × 100 ms, about 5 seconds, for the server to see the client leave the
        // room.
        for (int i = 0; i < 50 && server.clientsInRoom("42") > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, server.clientsInRoom("42"));
        // BarrageProxy is a singleton, so the room is unregistered to keep it from getting later
        // messages.
        BarrageProxy.getInstance().unRegisterBarrage(room);
    }

    @Test
    public void reportsAServerErrorFrameAndAnUnreachableServer() throws Exception {
        connect(null, server.getPort());
        ErrorBean noRoom = (ErrorBean) events.poll(5, TimeUnit.SECONDS);
        // A login without a room is answered with code "2", reported as type 100.
        assertEquals("2", noRoom.code);
        assertEquals(100, noRoom.type);

        // Stopped before reconnecting so the second connect starts fresh.
        client.stop();
        int closedPort;
        // Binding to port 0 takes a free port, and closing the socket leaves it free with no
        // listener, so the next connect fails.
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        connect("42", closedPort);
        Object event = events.poll(10, TimeUnit.SECONDS);
        assertTrue(event instanceof ErrorBean);
        // The failed connection is reported with code "-1" and type 101.
        assertEquals("-1", ((ErrorBean) event).code);
        assertEquals(101, ((ErrorBean) event).type);
    }
}
