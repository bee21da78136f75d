package com.evmeto.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the live platform's HTTP API, on 127.0.0.1 (an ephemeral port), answering from its
 * own state:
 * <ul>
 * <li>POST /fish3/app (dot upload, form m = one dot or a JSON array of dots, v): keeps the dots;</li>
 * <li>GET /black/list: the dot sampling list ("ac.e.t" key to level) set with setBlackListLevel;</li>
 * <li>POST /livenc/member/getGeeTestValidate and /livenc/Captcha/getGeeTest: issue a captcha
 * challenge (random) for this server's gt id, kept until verified with verifyCaptcha;</li>
 * <li>GET /lapi/authority/timestamp: the server's clock in seconds;</li>
 * <li>POST /api/sdk/userLive/getProxyServer: the danmu servers set with setDanmuServers;</li>
 * <li>GET /live/NAME: the stream added with addStream, its size in the "X-Video-Size" header.</li>
 * </ul>
 * Answers use the envelope {"error"|"code": 0, "msg", "data"}; an unknown path gets 404. Later
 * areas add their endpoints with route(). close() stops it.
 */
public class LiveApiServer {
    public static final String CAPTCHA_GT = "standin-gt-0001";

    /** One endpoint: gets the query and form parameters, returns the JSON text to answer. */
    public interface Route {
        String answer(Map<String, String> params) throws IOException;
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "LiveApiServer");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<JSONObject> dots = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> blackList = new ConcurrentHashMap<>();
    private final Map<String, String> challenges = new ConcurrentHashMap<>();
    private final List<String[]> danmuServers = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, int[]> streams = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public LiveApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 16);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.createContext("/live/", this::stream);
        route("/fish3/app", this::uploadDots);
        route("/black/list", p -> envelope("error", JSON.toJSONString(new HashMap<>(blackList))));
        route("/livenc/member/getGeeTestValidate", p -> {
            JSONObject data = new JSONObject();
            data.put("success", "1");
            data.put("validate_str", newChallenge().toJSONString());
            return envelope("error", data);
        });
        route("/livenc/Captcha/getGeeTest", p -> envelope("error", newChallenge()));
        route("/lapi/authority/timestamp", p -> envelope("error", String.valueOf(System.currentTimeMillis() / 1000)));
        route("/api/sdk/userLive/getProxyServer", p -> {
            JSONArray list = new JSONArray();
            synchronized (danmuServers) {
                for (String[] s : danmuServers) {
                    JSONObject item = new JSONObject();
                    item.put("ip", s[0]);
                    item.put("port", s[1]);
                    list.add(item);
                }
            }
            return envelope("code", list);
        });
        // started from a daemon thread, so that the server's own thread is one and ends with the program
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public List<JSONObject> getDots() {
        synchronized (dots) {
            return new ArrayList<>(dots);
        }
    }

    /** A stream of the given picture size and length, served at getUrl() + "/live/" + name. */
    public void addStream(String name, int width, int height, int lengthBytes) {
        streams.put(name, new int[]{width, height, lengthBytes});
    }

    public void setBlackListLevel(String dotKey, int level) {
        blackList.put(dotKey, level);
    }

    public void setDanmuServers(String host, int port) {
        danmuServers.clear();
        danmuServers.add(new String[]{host, String.valueOf(port)});
    }

    /** True when validate is the answer to an issued challenge (MD5 of challenge and gt); it is used up. */
    public boolean verifyCaptcha(String challenge, String validate) {
        String gt = challenges.get(challenge);
        if (gt == null || validate == null || !validate.equals(md5(challenge + gt))) {
            return false;
        }
        challenges.remove(challenge);
        return true;
    }

    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private JSONObject newChallenge() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder challenge = new StringBuilder();
        for (byte b : bytes) {
            challenge.append(String.format("%02x", b));
        }
        challenges.put(challenge.toString(), CAPTCHA_GT);
        JSONObject data = new JSONObject();
        data.put("challenge", challenge.toString());
        data.put("gt", CAPTCHA_GT);
        data.put("success", "1");
        return data;
    }

    private String uploadDots(Map<String, String> params) {
        String m = params.get("m");
        if (m == null || m.isEmpty()) {
            return "{\"error\":1,\"msg\":\"no dots\"}";
        }
        Object parsed = JSON.parse(m);
        int count = 0;
        if (parsed instanceof JSONArray) {
            for (Object o : (JSONArray) parsed) {
                dots.add((JSONObject) o);
                count++;
            }
        } else if (parsed instanceof JSONObject) {
            dots.add((JSONObject) parsed);
            count = 1;
        }
        return envelope("error", String.valueOf(count));
    }

    private static String envelope(String statusKey, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put(statusKey, 0);
        body.put("msg", "ok");
        body.put("data", data);
        return JSON.toJSONString(body);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Route route = routes.get(exchange.getRequestURI().getPath());
            if (route == null) {
                reply(exchange, 404, "{\"error\":404,\"msg\":\"not found\"}");
                return;
            }
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(readBody(exchange.getRequestBody()), params);
            }
            reply(exchange, 200, route.answer(params));
        } catch (RuntimeException e) {
            reply(exchange, 500, "{\"error\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private void stream(HttpExchange exchange) throws IOException {
        int[] stream = streams.get(exchange.getRequestURI().getPath().substring("/live/".length()));
        if (stream == null) {
            reply(exchange, 404, "{\"error\":404,\"msg\":\"no stream\"}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "video/x-flv");
        exchange.getResponseHeaders().set("X-Video-Size", stream[0] + "x" + stream[1]);
        exchange.sendResponseHeaders(200, stream[2]);
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] chunk = new byte[4096];
            for (int sent = 0; sent < stream[2]; sent += chunk.length) {
                // Each chunk is fresh random bytes, so the body has only the stated length and
                // content type: it carries no FLV header or tags, unlike a real live stream, which
                // a player can decode.
                random.nextBytes(chunk);
                out.write(chunk, 0, Math.min(chunk.length, stream[2] - sent));
            }
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
