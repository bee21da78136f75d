// Stand-in for the dallevex game-event server behind the network service (an outside server). It
// binds 127.0.0.1 on an ephemeral port, decodes each upload with the project's JCE structs, keeps
// the accepted events and answers res 0, or res 1 when the app id or the event is missing.
package com.dallevex.mtp.hyns;

import com.duowan.MidExtComm.ExtCommonResponse;
import com.duowan.MidExtEventData.EventDataUploadReq;
import com.duowan.MidExtEventData.EventDataUploadResp;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NSServer {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ns-server");
        t.setDaemon(true);
        return t;
    });
    private final List<EventDataUploadReq> events = new ArrayList<>();

    public NSServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(executor);
        server.createContext("/IGameEventExtWup/eventDataUpload", exchange -> {
            byte[] body;
            try (InputStream is = exchange.getRequestBody()) {
                body = is.readAllBytes();
            }
            EventDataUploadResp resp = new EventDataUploadResp(answer(body));
            JceOutputStream out = new JceOutputStream();
            resp.writeTo(out);
            byte[] bytes = out.toByteArray();
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
    }

    private ExtCommonResponse answer(byte[] body) {
        EventDataUploadReq req = new EventDataUploadReq();
        try {
            req.readFrom(new JceInputStream(body));
        } catch (RuntimeException e) {
            return new ExtCommonResponse(2, "bad request: " + e.getMessage());
        }
        if (req.appId == null || req.appId.isEmpty()) {
            return new ExtCommonResponse(1, "appId is missing");
        }
        if (req.eventData == null || req.eventData.isEmpty()) {
            return new ExtCommonResponse(1, "eventData is missing");
        }
        synchronized (events) {
            events.add(req);
        }
        return new ExtCommonResponse(0, "ok");
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The uploads this server has accepted, oldest first. */
    public List<EventDataUploadReq> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }
}
