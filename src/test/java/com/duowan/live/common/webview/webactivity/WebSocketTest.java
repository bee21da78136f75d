/*
 * Robolectric tests of the page-facing WebSocket class, which reports each socket event to a
 * WebView by loading a javascript: URL carrying the socket id. setUp starts a local server that
 * echoes text and binary, closes on "bye", and counts down closed whenever a connection ends. The
 * WebView subclass records every loaded URL in loaded, and expectPage polls that list while idling
 * the main looper. The tests cover messages both ways, closing from either end, closing during the
 * handshake, and errors from a closed socket and a refused port.
 */
package com.duowan.live.common.webview.webactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebSocketTest {
    /**
     * started releases setUp once the server listens; closed lets a test wait until the server
     * sees a connection end.
     */
    private final CountDownLatch started = new CountDownLatch(1);
    private final CountDownLatch closed = new CountDownLatch(1);
    private WebSocketServer echo;
    private final List<String> loaded = new CopyOnWriteArrayList<>();
    private WebView page;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back later through getPort.
        echo = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(org.java_websocket.WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(org.java_websocket.WebSocket conn, int code, String reason, boolean remote) {
                closed.countDown();
            }

            @Override
            public void onMessage(org.java_websocket.WebSocket conn, String message) {
                if (message.equals("bye")) {
                    conn.close();
                } else {
                    conn.send(message);
                }
            }

            @Override
            public void onMessage(org.java_websocket.WebSocket conn, ByteBuffer message) {
                conn.send(message);
            }

            @Override
            public void onError(org.java_websocket.WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        echo.start();
        // Waits up to 5 s for onStart, so no test connects before the server is listening.
        started.await(5, TimeUnit.SECONDS);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Overriding loadUrl records each event URL and still lets the WebView load it.
        page = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
                super.loadUrl(url);
            }
        };
        activity.setContentView(page);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server, allowing up to 1000 ms for connections to close.
        echo.stop(1000);
    }

    private void expectPage(String url) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s, idling the main looper each round so posted
        // loadUrl calls can run. The assertion message lists what was loaded if the URL never
        // appears.
        for (int i = 0; i < 500 && !loaded.contains(url); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(loaded + " lacks " + url, loaded.contains(url));
    }

    private WebSocket open() throws Exception {
        WebSocket socket = new WebSocket(page, new URI("ws://127.0.0.1:" + echo.getPort()), new Draft_6455(), "id1");
        socket.connect();
        // The socket counts as open once the page has received onopen for its id, with empty data.
        expectPage("javascript:WebSocket.onopen({\"_target\":\"id1\",\"data\":''});");
        assertEquals(WebSocket.WEBSOCKET_STATE_OPEN, socket.getReadyState());
        return socket;
    }

    @Test
    public void pageSocketCarriesMessagesBothWaysUntilTheServerCloses() throws Exception {
        WebSocket socket = open();
        socket.send("{\"a\":\"it's\"}", "string");
        // The echoed text arrives through __onmessage with the type given at send. Its double
        // quotes are backslash-escaped and the single quote comes out as \'.
        expectPage("javascript:WebSocket.__onmessage({\"_target\":\"id1\",\"data\":\"{\\\"a\\\":\\\"it\\'s\\\"}\"},\"string\");");
        socket.send("aGk=", "bytes");
        // Text sent as type bytes comes back to the page unchanged and tagged bytes.
        expectPage("javascript:WebSocket.__onmessage({\"_target\":\"id1\",\"data\":\"aGk=\"},\"bytes\");");
        socket.send("bye", "string");
        // "bye" makes the server close the connection, which reaches the page as onclose and
        // leaves the socket CLOSED.
        expectPage("javascript:WebSocket.onclose({\"_target\":\"id1\",\"data\":''});");
        assertEquals(WebSocket.WEBSOCKET_STATE_CLOSED, socket.getReadyState());
    }

    @Test
    public void pageCloseEndsWithTheCloseEvent() throws Exception {
        WebSocket socket = open();
        socket.close();
        expectPage("javascript:WebSocket.onclose({\"_target\":\"id1\",\"data\":''});");
        assertEquals(WebSocket.WEBSOCKET_STATE_CLOSED, socket.getReadyState());
    }

    @Test
    public void pageCloseDuringTheHandshakeEndsWithTheCloseEvent() throws Exception {
        // A plain ServerSocket answers the handshake by hand, which lets the test act between the
        // upgrade request and the reply.
        try (ServerSocket slow = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            WebSocket socket = new WebSocket(page, new URI("ws://127.0.0.1:" + slow.getLocalPort()), new Draft_6455(), "id3");
            socket.connect();
            try (Socket conn = slow.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.ISO_8859_1));
                String key = "";
                // Reads the HTTP upgrade request up to its blank line, keeping the
                // Sec-WebSocket-Key value.
                for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                    if (line.startsWith("Sec-WebSocket-Key:")) {
                        key = line.substring(18).trim();
                    }
                }
                // Closing before the 101 reply is sent puts the close in the middle of the
                // handshake.
                socket.close();
                // The accept value is the base64 of the SHA-1 of the key joined with the fixed
                // WebSocket GUID.
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
                conn.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                conn.setSoTimeout(5000);
                // 0x88 is the first byte of a final close frame, showing that the pending close
                // goes out once the handshake completes.
                assertEquals(0x88, conn.getInputStream().read());
                conn.close();
                expectPage("javascript:WebSocket.onclose({\"_target\":\"id3\",\"data\":''});");
                assertEquals(WebSocket.WEBSOCKET_STATE_CLOSED, socket.getReadyState());
                // The page must see onclose for id3 but never onopen.
                assertTrue(loaded.toString(), !loaded.contains("javascript:WebSocket.onopen({\"_target\":\"id3\",\"data\":''});"));
            }
        }
    }

    @Test
    public void pageCloseAndFailuresAreReported() throws Exception {
        WebSocket socket = open();
        socket.close();
        // close sets the state to CLOSING at once; CLOSED follows only after the server's side
        // finishes.
        assertEquals(WebSocket.WEBSOCKET_STATE_CLOSING, socket.getReadyState());
        closed.await(5, TimeUnit.SECONDS);
        assertEquals(0, closed.getCount());
        // A send after the close is reported to the page as onerror with empty data.
        socket.send("late", "string");
        expectPage("javascript:WebSocket.onerror({\"_target\":\"id1\",\"data\":''});");

        int unused;
        // Binding port 0 and then closing the socket yields a port with no listener, so connecting
        // to it is refused.
        try (ServerSocket probe = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            unused = probe.getLocalPort();
        }
        new WebSocket(page, new URI("ws://127.0.0.1:" + unused), new Draft_6455(), "id2").connect();
        // A failed connect reports the exception message, here "Connection refused", as the data.
        expectPage("javascript:WebSocket.onerror({\"_target\":\"id2\",\"data\":'Connection refused'});");
    }
}
