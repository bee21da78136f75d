// Stand-in for the CC live service's servers (outside servers): one TCP long-link server with the
// stand-in framing of TCPNativeInterface (verify codes for phone binding are logged, not sent by SMS),
// and one HTTP server for LBS, JWT, reports, word filter, online configuration,
// skins, banners, metrics, voice tickets and log upload. Both bind 127.0.0.1 on ephemeral ports. Accounts,
// user tokens, JWTs and rooms are made up per account and kept while the server runs. Its data is in
// ccserver.json beside it: each account's starting state (real name, bound phone, anchor contract; one
// unverified account), the online configurations with their versions, skins, banners and the ticket rate.
// The face verification page is a plain stand-in: opening it passes the check and returns to the app.
package com.netease.cc.common.tcp;

import com.netease.cc.constants.api.UrlConstants;
import com.netease.cc.utils.crypto.Md5Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CcStandInServer {

    /** A message the server received: sid, cid and its JSON. */
    public static final class Message {
        public final short sid;
        public final short cid;
        public final JSONObject data;

        Message(short sid, short cid, JSONObject data) {
            this.sid = sid;
            this.cid = cid;
            this.data = data;
        }

        @Override
        public String toString() {
            return sid + "/" + cid + " " + data;
        }
    }

    /** Answers a TCP request; null sends nothing (the client times out). */
    public interface Responder {
        JSONObject answer(short sid, short cid, JSONObject request) throws Exception;
    }

    private final ServerSocket tcp;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "cc-standin-server");
        t.setDaemon(true);
        return t;
    });
    private final List<DataOutputStream> clients = new CopyOnWriteArrayList<>();
    private final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<String> httpRequests = new LinkedBlockingQueue<>();
    private final Map<String, Integer> uids = new ConcurrentHashMap<>();
    private final Map<String, String> userTokens = new ConcurrentHashMap<>();
    private final Map<String, String> jwts = new ConcurrentHashMap<>();
    private final Map<String, String> verifyCodes = new ConcurrentHashMap<>();
    private final JSONObject data;
    private final Map<Integer, JSONObject> accounts = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> certifications = new ConcurrentHashMap<>();
    private volatile int currentUid;
    public volatile Responder responder = this::defaultAnswer;

    public CcStandInServer() throws IOException {
        try (InputStream in = CcStandInServer.class.getResourceAsStream("ccserver.json")) {
            data = new JSONObject(read(in));
        } catch (Exception e) {
            throw new IOException("ccserver.json cannot be read", e);
        }
        tcp = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        executor.execute(this::acceptLoop);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(executor);
        http.createContext("/", this::serveHttp);
        http.start();
    }

    public int getTcpPort() {
        return tcp.getLocalPort();
    }

    public String getHttpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The addresses UrlConstants held before any server took them over. */
    private static final Map<String, String> ORIGINAL_URLS = new ConcurrentHashMap<>();

    /** Points every address of UrlConstants at this server's HTTP side (paths kept, hosts replaced). */
    public void pointUrlConstantsHere() throws IllegalAccessException {
        for (Field field : UrlConstants.class.getFields()) {
            if (field.getType() == String.class && Modifier.isStatic(field.getModifiers())) {
                ORIGINAL_URLS.putIfAbsent(field.getName(), String.valueOf(field.get(null)));
                String value = ORIGINAL_URLS.get(field.getName());
                if (value.startsWith("/")) {
                    field.set(null, getHttpUrl() + value);
                } else if (value.startsWith("http")) {
                    field.set(null, getHttpUrl() + "/" + field.getName() + "/");
                }
            }
        }
    }

    /** The next TCP message with this sid/cid, waiting up to the timeout; null if none came. */
    public Message await(int sid, int cid, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        for (long left = timeoutMs; left > 0; left = end - System.currentTimeMillis()) {
            Message message = received.poll(left, TimeUnit.MILLISECONDS);
            if (message != null && message.sid == (short) sid && message.cid == (short) cid) {
                return message;
            }
        }
        return null;
    }

    /** The next HTTP request line ("METHOD path?query body") whose path starts with the prefix, or null. */
    public String awaitHttp(String pathPrefix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        for (long left = timeoutMs; left > 0; left = end - System.currentTimeMillis()) {
            String request = httpRequests.poll(left, TimeUnit.MILLISECONDS);
            if (request != null && request.split(" ")[1].startsWith(pathPrefix)) {
                return request;
            }
        }
        return null;
    }

    /** The verify code last sent to the phone number (3/26), as its SMS would tell the user. */
    public String verifyCodeOf(String mobile) {
        return verifyCodes.get(mobile);
    }

    /** Sends a server push to every connected client. */
    public void push(int sid, int cid, JSONObject data) throws IOException {
        for (DataOutputStream out : clients) {
            write(out, (short) sid, (short) cid, data);
        }
    }

    public void stop() {
        try {
            tcp.close();
        } catch (IOException ignored) {
            // already closed
        }
        http.stop(0);
        executor.shutdownNow();
    }

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                executor.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(socket.getOutputStream());
            clients.add(out);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int length = in.readInt();
                short sid = in.readShort();
                short cid = in.readShort();
                in.readInt();
                byte[] body = new byte[length - MessageHeader.HEADER_SIZE];
                in.readFully(body);
                JSONObject request = JsonData.unMarshal(body).mJsonData;
                received.add(new Message(sid, cid, request));
                JSONObject reply = responder.answer(sid, cid, request);
                if (reply != null) {
                    write(out, sid, cid, reply);
                }
            }
        } catch (Throwable e) {
            // client gone
        } finally {
            clients.remove(out);
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static void write(DataOutputStream out, short sid, short cid, JSONObject data) throws IOException {
        JsonData jsonData = new JsonData();
        jsonData.mJsonData = data;
        byte[] frame = new MessageHeader(sid, cid, 0, jsonData).marshal();
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    private static JSONObject json(Object... keyValues) throws Exception {
        JSONObject object = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            object.put((String) keyValues[i], keyValues[i + 1]);
        }
        return object;
    }

    private static JSONObject ok(Object... keyValues) throws Exception {
        return json(keyValues).put("result", 0);
    }

    /** The default answers of the stand-in game service. */
    public JSONObject defaultAnswer(short sid, short cid, JSONObject request) throws Exception {
        int uid = currentUid;
        int key = sid << 16 | (cid & 0xffff);
        switch (key) {
            case 6144 << 16 | 105:
                return ok("client_ip", "127.0.0.1");
            case 6144 << 16 | 5:
            case 6144 << 16 | 8:
            case 512 << 16 | 2:
            case 517 << 16 | 2:
            case 518 << 16 | 1:
            case 518 << 16 | 2:
            case 513 << 16 | 22:
            case 546 << 16 | 1:
            case 546 << 16 | 4:
                return ok();
            case 2 << 16 | 1: {
                String account = request.optString("urs", "") + request.optString("mob_id", "");
                String credential = request.optString("token", "") + request.optString("mpay_ticket", "")
                        + request.optString("mob_token", "");
                if (credential.isEmpty()) {
                    return json("result", 412, "reason", "no credential");
                }
                String name = account.isEmpty() ? credential : account;
                currentUid = uids.computeIfAbsent(name, n -> 100000 + uids.size() + 1);
                JSONObject start = data.getJSONObject("accounts").optJSONObject(name);
                accounts.putIfAbsent(currentUid, new JSONObject((start != null ? start : data.getJSONObject("defaultAccount")).toString()));
                return ok("uid", String.valueOf(currentUid), "eid", String.valueOf(currentUid + 1000000),
                        "2", String.valueOf(currentUid + 2000000), "4", name);
            }
            case 6144 << 16 | 13:
                return ok("uid", String.valueOf(request.optInt("uid", uid)), "nickname", "anchor" + request.optInt("uid", uid),
                        "pUrl", "0", "pType", 0, "cuteId", uid + 2000000, "gender", 0, "label", "");
            case 3 << 16 | 28: {
                String token = UUID.randomUUID().toString().replace("-", "");
                userTokens.put(String.valueOf(uid), token);
                return ok("data", json("token", token));
            }
            case 3 << 16 | 40: {
                String mobile = accounts.getOrDefault(uid, new JSONObject()).optString("mobile");
                return ok("data", json("mobile", mobile, "mobile_bind", mobile.isEmpty() ? 0 : 1));
            }
            case 3 << 16 | 26: {
                String code = String.format("%04d", new java.util.Random().nextInt(10_000));
                verifyCodes.put(request.optString("mobile"), code);
                android.util.Log.i("CcStandInServer", "verify code for " + request.optString("mobile") + ": " + code);
                return ok("data", json("rcode", 0, "get_by_phone", 0, "last_get_time", 60));
            }
            case 3 << 16 | 27: {
                String mobile = request.optString("mobile");
                boolean right = request.optString("vcode").equals(verifyCodes.get(mobile));
                if (right && accounts.containsKey(uid)) {
                    accounts.get(uid).put("mobile", mobile);
                }
                return ok("data", json("rcode", right ? 0 : 1, "mobile", right ? mobile : ""));
            }
            case -24316 << 16 | 2213: {
                JSONObject account = accounts.get(request.optInt("uid"));
                return account == null ? json("result", 1, "reason", "no such account")
                        : ok("data", new JSONObject(account.getJSONObject("realName").toString()).put("uid", request.optInt("uid")));
            }
            case -24316 << 16 | 2214: {
                String idcard = request.optString("idcard");
                if (request.optString("real_name").trim().isEmpty() || !validIdNumber(idcard)) {
                    return json("result", 1, "reason", "身份证号码有误，请核对后重新填写");
                }
                String bizNo = UUID.randomUUID().toString().replace("-", "");
                certifications.put(bizNo, json("uid", uid, "real_name", request.optString("real_name"), "idcard", idcard,
                        "from_app", request.optString("from_app"), "status", 1));
                android.util.Log.i("CcStandInServer", "face verification page: " + getHttpUrl() + "/zhima/face?biz_no=" + bizNo);
                return ok("data", json("url", getHttpUrl() + "/zhima/face?biz_no=" + bizNo, "biz_no", bizNo));
            }
            case -24316 << 16 | 2215: {
                JSONObject certification = certifications.get(request.optString("biz_no"));
                return certification == null ? json("result", 1, "reason", "no such verification")
                        : ok("data", json("status", certification.getInt("status"), "reason", certification.optString("reason")));
            }
            case -24574 << 16 | 3:
                return json("uid", request.optInt("uid"), "follower_num", 0);
            case 513 << 16 | 20:
                return ok("data", json("rid", 300000 + uid % 100000, "cid", 400000 + uid % 100000));
            case 512 << 16 | 1:
                return ok("role_in_current_subcid", 1, "role_in_rootcid", 1);
            case 513 << 16 | 21:
                return ok("ccid", uid + 2000000, "mobileurl", "");
            case 517 << 16 | 1:
                return ok("modeMap", json(String.valueOf(request.optInt("cid")), 3));
            case 546 << 16 | 2:
                return ok("data", json("defaultChannelInfo", json("rid", 300000 + uid % 100000, "cid", 400000 + uid % 100000),
                        "canOpenLive", 1));
            case 546 << 16 | 3:
                return ok("data", json("url", getHttpUrl() + "/voice/ticket", "req", json("cid", request.optInt("cid"), "uid", uid)));
            default:
                return null;
        }
    }

    private void serveHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        httpRequests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + body);
        int code = 200;
        String reply;
        try {
            reply = answerHttp(exchange, path, query == null ? "" : query, body);
        } catch (Exception e) {
            reply = null;
        }
        if (reply == null) {
            code = 404;
            reply = "{}";
        } else if (reply.startsWith("401 ")) {
            code = 401;
            reply = reply.substring(4);
        } else if (reply.startsWith("302 ")) {
            code = 302;
            exchange.getResponseHeaders().set("Location", reply.substring(4));
            reply = "";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        if (path.equals("/banner.png")) {
            try (InputStream in = CcStandInServer.class.getResourceAsStream("banner.png")) {
                bytes = readBytes(in);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", path.equals("/banner.png") ? "image/png"
                : reply.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String param(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return "";
    }

    private String answerHttp(HttpExchange exchange, String path, String query, String body) throws Exception {
        switch (path) {
            case "/mlbs/getmoblink":
                return json("code", 0, "data", new JSONArray().put("127.0.0.1:" + getTcpPort()), "ipinfo", "", "gdpr_notify", 0).toString();
            case "/mshare/allversion": {
                JSONArray list = new JSONArray();
                JSONObject configs = data.getJSONObject("onlineData");
                for (java.util.Iterator<String> names = configs.keys(); names.hasNext(); ) {
                    String name = names.next();
                    list.put(json("name", name, "version", configs.getJSONObject(name).getString("version"),
                            "url", getHttpUrl() + "/mshare/config/" + name));
                }
                return json("data", list).toString();
            }
            case "/error/report":
            case "/upload":
                return "{\"result\":0}";
            case "/v1/jwt": {
                String uid = param(query, "uid");
                String token = userTokens.get(uid);
                String expected = token == null ? null
                        : Md5Utils.md5("JWT_ANDROID_" + param(query, "timestamp") + "_" + token);
                if (expected == null || !expected.equals(exchange.getRequestHeaders().getFirst("Authentication"))) {
                    return "401 {\"code\":\"BAD_SIGNATURE\"}";
                }
                String jwt = UUID.randomUUID().toString();
                jwts.put(jwt, uid);
                return json("data", json("jwt", jwt)).toString();
            }
            case "/v1/anchorcenter/anchor_contract":
            case "/v1/anchorcenter/sign_anchor_contract":
            case "/v1/anchorcenter/query_anchor_contract": {
                String jwt = exchange.getRequestHeaders().getFirst("Authorization");
                if (jwt == null || !jwts.containsKey(jwt)) {
                    return "401 {\"code\":\"JWT_CLAIM_EXPIRED\"}";
                }
                JSONObject account = accounts.get(Integer.parseInt(jwts.get(jwt)));
                if (path.startsWith("/v1/anchorcenter/sign")) {
                    account.put("contractSigned", true);
                }
                boolean signed = account.optBoolean("contractSigned");
                return json("code", "OK", "data", json("can_live", signed, "signed", signed, "upgrade", false,
                        "status", 1, "content", "<p>anchor agreement</p>")).toString();
            }
            case "/wordfilter/validate": {
                String word = param(body, "word");
                return json(word, !word.toLowerCase().contains("forbidden")).toString();
            }
            case "/v1/gamerecommend/style": {
                JSONObject skin = data.getJSONObject("skins").optJSONObject(param(query, "gameid"));
                return json("data", skin != null ? skin : json("version", "0", "main", new JSONObject())).toString();
            }
            case "/v1/gamerecommend/banners": {
                JSONArray banners = new JSONArray(data.getJSONObject("banners").optString(param(query, "gameid"), "[]"));
                for (int i = 0; i < banners.length(); i++) {
                    JSONObject banner = banners.getJSONObject(i);
                    banner.put("link", getHttpUrl() + banner.getString("link")).put("picurl", getHttpUrl() + banner.getString("picurl"));
                }
                return json("data", json("banners", banners)).toString();
            }
            case "/banner.png":
                return "";
            case "/banner/live":
                return "<html><body><h1>banner</h1></body></html>";
            case "/zhima/face": {
                String back = faceCheck(getHttpUrl() + path + "?" + query);
                return back == null ? null : "302 " + back;
            }
            case "/v1/livemetric/start_live":
                return "{\"code\":\"OK\"}";
            case "/v1/livemetric/end_live":
                return json("data", json("journal", Integer.parseInt(param(query, "live_time")) * data.getInt("journalPerSecond"))).toString();
            case "/v1/moblogin/check":
                return "{\"code\":\"ok\"}";
            case "/v1/s3store/info":
                return json("data", json("url", getHttpUrl() + "/upload")).toString();
            case "/voice/ticket": {
                JSONObject request = new JSONObject(body);
                return json("code", "OK", "data", json("info", json("ticket", "voice-" + request.optInt("cid") + "-"
                        + UUID.randomUUID().toString().substring(0, 8)).toString())).toString();
            }
            default:
                if (path.startsWith("/mshare/config/")) {
                    JSONObject config = data.getJSONObject("onlineData").optJSONObject(path.substring("/mshare/config/".length()));
                    return config == null ? null : config.getJSONObject("body").toString();
                }
                return null;
        }
    }

    /**
     * The face verification page at the url that 41220/2214 gave: opening it passes the check, records the
     * account as verified (adult from the ID number's birth date) and answers the app's return link.
     */
    public String faceCheck(String url) throws Exception {
        String bizNo = param(url.substring(url.indexOf('?') + 1), "biz_no");
        JSONObject certification = certifications.get(bizNo);
        if (certification == null) {
            return null;
        }
        certification.put("status", 2);
        String idcard = certification.getString("idcard");
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        String birth = idcard.substring(6, 14);
        boolean isAdult = birth.compareTo(String.format("%tY%<tm%<td", adult)) <= 0;
        accounts.get(certification.getInt("uid")).put("realName", json("status", 2, "is_adult", isAdult ? 1 : 0,
                "cert_method", "zhima", "real_name", certification.getString("real_name")));
        return certification.getString("from_app") + "?biz_no=" + URLEncoder.encode(bizNo, "UTF-8");
    }

    /** An 18-character ID number whose last character is the check code of the first 17 digits. */
    private static boolean validIdNumber(String id) {
        if (!id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
