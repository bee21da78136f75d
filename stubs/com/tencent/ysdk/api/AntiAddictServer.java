// Stand-in for the sign-in/billing SDK's anti-addiction page server (an outside server): binds
// 127.0.0.1 on an ephemeral port and serves /antiaddict?openid=ID, the page of that account's
// instruction from ysdk.json.
package com.tencent.ysdk.api;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AntiAddictServer {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "antiaddict-server");
        t.setDaemon(true);
        return t;
    });

    public AntiAddictServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(executor);
        server.createContext("/antiaddict", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String openId = query != null && query.startsWith("openid=") ? query.substring(7) : "";
            JSONObject instruction = YSDKApi.instructionFor(openId);
            int code = instruction == null ? 404 : 200;
            String page = instruction == null ? "<html><body>no instruction</body></html>"
                    : "<html><head><meta charset=\"utf-8\"></head><body><h3>" + escape(instruction.optString("title"))
                    + "</h3><p>" + escape(instruction.optString("content")) + "</p></body></html>";
            byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }
}
