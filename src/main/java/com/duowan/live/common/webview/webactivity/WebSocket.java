package com.duowan.live.common.webview.webactivity;

import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.duowan.auk.NoProguard;
import com.duowan.auk.util.L;

import java.net.URI;
import java.nio.channels.NotYetConnectedException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.java_websocket.drafts.Draft;

/**
 * Bridge exposed to page JavaScript. Each instance, known to the page by id, owns one native
 * socket and reports its events back by loading javascript: URLs into the WebView.
 */
public class WebSocket implements Runnable, HaSocketClient.SocketStateListener, NoProguard {

    /**
     * These values follow the browser WebSocket readyState numbering: CONNECTING 0, OPEN 1,
     * CLOSING 2, CLOSED 3.
     */
    public static final int WEBSOCKET_STATE_CONNECTING = 0;
    public static final int WEBSOCKET_STATE_OPEN = 1;
    public static final int WEBSOCKET_STATE_CLOSING = 2;
    public static final int WEBSOCKET_STATE_CLOSED = 3;

    private final WebView appView;
    private URI uri;
    private Draft draft;
    private int port;
    private int readyState = WEBSOCKET_STATE_CONNECTING;

    private HaSocketClient mClient;

    private static final ExecutorService SEND_EXECUTOR = Executors.newSingleThreadExecutor();

    public static final int DEFAULT_PORT = 80;

    private static String EVENT_ON_ERROR = "onerror";
    private static String EVENT_ON_OPEN = "onopen";
    private static String EVENT_ON_MESSAGE = "onmessage";
    private static String EVENT_ON_CLOSE = "onclose";

    private static String BLANK_MESSAGE = "";

    private String id;


    protected WebSocket(WebView webview, URI uri, Draft draft, String id) {

        appView = webview;
        this.uri = uri;
        this.draft = draft;
        this.port = uri.getPort();

        // URI.getPort() returns -1 when the URI names no port.
        if (this.port == -1) this.port = DEFAULT_PORT;
        this.id = id;
    }

    /**
     * Connecting runs on a new thread so the JavaScript caller does not wait for the handshake.
     */
    public Thread connect() {
        Thread socketThread = new Thread(this);
        socketThread.start();
        return socketThread;
    }

    @Override
    public void run() {
        //connect the socket if necessary
        if (this.readyState != WEBSOCKET_STATE_OPEN)
            startConnection();


    }

    private void startConnection() {
        try {
            // Anything thrown on the client's worker thread closes this bridge instead of escaping
            // the thread.
            mClient = new HaSocketClient(uri, draft, this) {
                @Override
                public void run() {
                    try {
                        super.run();
                    } catch (Throwable t) {
                        WebSocket.this.close();
                        Log.e("WebSocket", "start connect error");
                    }

                }
            };
            mClient.connect();

        } catch (Exception e) {

            Log.e("WebSocket", "start connect error");
        }
    }

    /**
     * Teardown happens only while the client reports running. The listener stays attached, so
     * the client's close callback still reaches the page.
     */
    private void closeConnection() {

        if (mClient != null && mClient.isRunning()) {
            mClient.safeClose();
            mClient = null;
        }
    }

    private void sendMessage(byte[] bytes) {
        // A null payload is logged and sent as an empty frame. Nothing is sent unless a running
        // client exists.
        if (bytes == null) {
            L.error("WebSocket", "try to send null bytes");
            bytes = new byte[0];
        }

        if (mClient != null && mClient.isRunning()) {
            mClient.send(bytes);
        }
    }

    private void sendMessage(String message) {
        if (message == null) {
            L.error("WebSocket", "try to send null string");
            message = "";
        }

        if (mClient != null && mClient.isRunning()) {
            mClient.send(message);
        }
    }
    /**
     * Stop the client and release all associated resources
     *
     */
    @JavascriptInterface
    public void close() {
        // The state is marked CLOSING before the connection is torn down.
        readyState = WEBSOCKET_STATE_CLOSING;
        closeConnection();
    }

    /**
     * Send a message through the client
     *
     * @param data The text to send, or Base64 encoded data when type is not "string"
     * @param type  "string" for a text message, anything else for binary data
     */
    @JavascriptInterface
    public void send(String data, final String type) {
        L.info("WebSocket","invoke send bytes");
        // Sending happens off the JavaScript bridge thread. A send before OPEN, an invalid Base64
        // payload or a null type is reported to the page through onError rather than thrown.
        SEND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (readyState == WEBSOCKET_STATE_OPEN) {

                    try {
                        if (type.equals("string")) {
                            sendMessage(data);
                        } else {
                            sendMessage(Base64.decode(data, Base64.DEFAULT));
                        }
                    } catch (Exception e) {
                        onError(e);
                    }
                } else {
                    onError(new NotYetConnectedException());
                }
            }
        });
    }

    /**
     * Called when the thread receives a message and passes it back to the DOM
     *
     * @param msg
     *            The message received
     */
    public void onMessage(final String msg) {
        // WebView calls must run on the UI thread, so each event is posted from the socket thread.
        appView.post(new Runnable() {
            public void run() {
                appView.loadUrl(buildJavaScriptOnMessageData(msg,"string"));
            }
        });
    }

    @Override
    public void onMessage(final byte[] bytes){
        if(appView == null){
            return;
        }

        appView.post(new Runnable() {
            public void run() {
                // NO_WRAP keeps the Base64 text on one line, since a raw newline would break the
                // generated JavaScript string literal.
                String encodedByteData = Base64.encodeToString(bytes, Base64.NO_WRAP);
                appView.loadUrl(buildJavaScriptOnMessageData(encodedByteData,"bytes"));
            }
        });
    }

    /**
     *
     * This is called when the Javascript WebSocket connection is established and it executes the JS WebSocket.onopen function
     *
     */
    @Override
    public void onOpen(){
        // A close the page asked for during the handshake is carried out now, and the page is not
        // told of the open.
        if (readyState == WEBSOCKET_STATE_CLOSING) {
            closeConnection();
            return;
        }
        // The state is set before the null-view check, so getReadyState reports OPEN even without
        // a view.
        readyState = WEBSOCKET_STATE_OPEN;

        if(appView == null){
            return;
        }

        appView.post(new Runnable() {
            @Override
            public void run() {
                appView.loadUrl(buildJavaScriptData(EVENT_ON_OPEN, BLANK_MESSAGE));
            }
        });
    }

    @Override
    public void onClose() {

        readyState = WEBSOCKET_STATE_CLOSED;
        if(appView == null){
            return;
        }
        appView.post(new Runnable() {
            @Override
            public void run() {
                appView.loadUrl(buildJavaScriptData(EVENT_ON_CLOSE, BLANK_MESSAGE));
            }
        });
    }

    /**
     * When an error occurs in the client, this function is invoked. In this case we want to execute the JS WebSocket.onerror function.
     * @param t  The throwable error object that was thrown
     */
    @Override
    public void onError(final Throwable t) {

        if(appView == null){
            return;
        }
        appView.post(new Runnable() {
            public void run() {
                // A null throwable is reported with an empty message.
                appView.loadUrl(buildJavaScriptData(EVENT_ON_ERROR,t == null ? "":t.getMessage()));
            }
        });

    }

    @JavascriptInterface
    public String getId(){
        return id;
    }

    @JavascriptInterface
    public int getReadyState(){
        return this.readyState;
    }

    /**
     * The message ends up inside a single-quoted JavaScript literal. For example, a'b\ becomes
     * a\'b\\.
     */
    private String buildJavaScriptData(String event, String message) {
        String msg = message == null ? "" : message;
        // escape backslashes first so the quote escaping cannot be undone
        return "javascript:WebSocket." + event +"({\"_target\":\"" + id + "\",\"data\":'"+msg.replace("\\","\\\\").replaceAll("'","\\\\'") + "'});";
    }

    private String buildJavaScriptOnMessageData(String message, String type) {
        return "javascript:WebSocket." + "__onmessage"  +"({\"_target\":\""+id+"\",\"data\":\""+escapeMessageData(message) + "\"},\"" + type + "\");";
    }

    private static String escapeMessageData(String message) {
        StringBuilder sb = new StringBuilder(message.length() + 16);
        for (int i = 0; i < message.length(); i++) {
            char c = message.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case 0x2028:
                    sb.append("\\u2028");
                    break;
                case 0x2029:
                    sb.append("\\u2029");
                    break;
                case '%':
                    sb.append("\\u0025");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
