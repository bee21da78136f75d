/*
 * Wraps a Java-WebSocket client so that each connection event is logged, a running flag is kept,
 * and the event is passed to one optional SocketStateListener. The flag turns true in onOpen and
 * false in onClose or onError, so callers can check isRunning before sending or closing. Text
 * frames reach the listener as strings, and binary frames as the buffer's backing array.
 */
package com.duowan.live.common.webview.webactivity;

import com.duowan.auk.util.L;

import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

public class HaSocketClient extends WebSocketClient {

    private final String TAG = "WebSocket";
    /**
     * Set only by the open, close and error callbacks, and false until the handshake completes.
     */
    private boolean running = false;

    public boolean isRunning() {
        return running;
    }

    private SocketStateListener listener;

    public HaSocketClient(URI serverUri, Draft protocolDraft, SocketStateListener listener) {
        super(serverUri, protocolDraft);
        this.listener = listener;
    }

    /**
     * Any Throwable from close is logged instead of thrown, so teardown paths need no try block of
     * their own.
     */
    public void safeClose() {
        try {
            close();
        }
        catch (Throwable t) {
            L.error(TAG, t);
        }
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        L.debug(TAG,"opened connection");
        running = true;

        if (listener != null) {
            listener.onOpen();
        }
    }

    @Override
    public void onMessage(String message) {
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        super.onMessage(bytes);
        if (listener != null) {
            listener.onMessage(bytes.array());
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        L.debug(TAG,"Connection closed by server :" + remote);
        running = false;
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public void onError(Exception ex) {
        // ex may be null. A fixed text is logged then, and the listener still receives the null.
        if (ex != null) {
            L.error("WebSocketError", ex);
        } else {
            L.error("WebSocketError", "Connection error");
        }
        running = false;
        if (listener != null) {
            listener.onError(ex);
        }

    }

    /**
     * Later events still update the running flag and are logged, but they reach no listener.
     */
    public void removeListener() {
        listener = null;
    }

    interface SocketStateListener {
        void onOpen();

        void onMessage(String message);

        void onMessage(byte[] bytes);

        void onError(Throwable t);

        void onClose();
    }
}
