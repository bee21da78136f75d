package com.evmeto.lib.xdanmuku.x;

import android.content.Context;

import com.evmeto.standin.DanmuFrames;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the native danmu library behind JniDanmu, as a Robolectric shadow of its natives
 * (registered with com.evmeto.lib.xdanmuku.x and com.evmeto.lib.huskar instrumented). start
 * connects to the first reachable server of the list over TCP (DanmuFrames), sends the parameters
 * given to setParameters as "loginreq", then hands every frame it reads to
 * JniDanmu.postEventFromNative as a data event (100). While connected it sends "keeplive" every
 * keepAliveSeconds. When no server can be reached, or the server drops the connection, it posts a
 * status event (101) "error" with code -1 (connect) or -2 (dropped). sendDanmu sends the map as one
 * frame; stop sends "logout" and closes. The natives that decrypt or build server strings are not
 * implemented: they keep Robolectric's default result (null or 0).
 */
@Implements(value = JniDanmu.class, isInAndroidSdk = false)
public class ShadowJniDanmu {
    public static volatile int keepAliveSeconds = 30;
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private Object weakRef;
    private final Map<String, String> loginParams = new LinkedHashMap<>();
    private volatile Socket socket;
    private volatile OutputStream out;
    private volatile boolean stopped;

    @Implementation
    protected int native_setup(Object weakRef, Context context) {
        this.weakRef = weakRef;
        return 0;
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected int native_setParameters(Object paramentsInfo, int[] paramentsToken) {
        loginParams.clear();
        if (paramentsInfo instanceof Map) {
            loginParams.putAll((Map<String, String>) paramentsInfo);
        }
        return 0;
    }

    @Implementation
    protected int native_start(Context context, String[] ip, int[] port, String[] repeaterIp, int[] repeaterPort,
                               int cacheTimeOut, int ipInteral, int ipPosition, long timestamp, int retryCount) {
        closeSocket();
        stopped = false;
        Thread reader = new Thread(() -> connectAndRead(ip, port), "JniDanmu-stand-in");
        reader.setDaemon(true);
        reader.start();
        return 0;
    }

    private void connectAndRead(String[] ips, int[] ports) {
        Socket connected = null;
        for (int i = 0; ips != null && ports != null && i < Math.min(ips.length, ports.length) && connected == null; i++) {
            Socket attempt = new Socket();
            try {
                attempt.connect(new InetSocketAddress(ips[i], ports[i]), CONNECT_TIMEOUT_MS);
                connected = attempt;
            } catch (IOException e) {
                try {
                    attempt.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (connected == null) {
            postError("-1");
            return;
        }
        Socket own = connected;
        socket = own;
        Thread keepAlive = null;
        try {
            out = own.getOutputStream();
            InputStream in = own.getInputStream();
            Map<String, String> login = new LinkedHashMap<>();
            login.put("type", "loginreq");
            login.putAll(loginParams);
            DanmuFrames.write(out, DanmuFrames.encode(login), DanmuFrames.CLIENT_TO_SERVER);
            keepAlive = new Thread(() -> keepAlive(own), "JniDanmu-keeplive");
            keepAlive.setDaemon(true);
            keepAlive.start();
            String body;
            while ((body = DanmuFrames.read(in)) != null && socket == own) {
                post(100, body);
            }
        } catch (IOException ignored) {
        } finally {
            if (keepAlive != null) {
                keepAlive.interrupt();
            }
            if (!stopped && socket == own) {
                postError("-2");
            }
        }
    }

    private void keepAlive(Socket own) {
        try {
            while (socket == own && !own.isClosed()) {
                Thread.sleep(keepAliveSeconds * 1000L);
                Map<String, String> tick = new HashMap<>();
                tick.put("type", "keeplive");
                tick.put("tick", String.valueOf(System.currentTimeMillis() / 1000));
                DanmuFrames.write(own.getOutputStream(), DanmuFrames.encode(tick), DanmuFrames.CLIENT_TO_SERVER);
            }
        } catch (InterruptedException | IOException ignored) {
        }
    }

    private void postError(String code) {
        Map<String, String> error = new LinkedHashMap<>();
        error.put("type", "error");
        error.put("code", code);
        post(101, DanmuFrames.encode(error));
    }

    private void post(int what, String body) {
        try {
            Method post = JniDanmu.class.getDeclaredMethod("postEventFromNative",
                    Object.class, int.class, int.class, int.class, Object.class);
            post.setAccessible(true);
            post.invoke(null, weakRef, what, 0, 0, body);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected int native_sendDanmu(Object paramentMap) {
        OutputStream stream = out;
        if (stream == null || !(paramentMap instanceof Map)) {
            return -1;
        }
        try {
            DanmuFrames.write(stream, DanmuFrames.encode((Map<String, String>) paramentMap), DanmuFrames.CLIENT_TO_SERVER);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected int native_stop() {
        stopped = true;
        OutputStream stream = out;
        if (stream != null) {
            Map<String, String> logout = new HashMap<>();
            logout.put("type", "logout");
            try {
                DanmuFrames.write(stream, DanmuFrames.encode(logout), DanmuFrames.CLIENT_TO_SERVER);
            } catch (IOException ignored) {
            }
        }
        closeSocket();
        return 0;
    }

    @Implementation
    protected int native_release() {
        return native_stop();
    }

    private void closeSocket() {
        Socket s = socket;
        socket = null;
        out = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
