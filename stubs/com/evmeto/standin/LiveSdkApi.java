package com.evmeto.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the live SDK's account, room and push endpoints of the live platform
 * (/api/sdk/userLive/...), added to a {@link LiveApiServer} with route() and answering from its own
 * state: accounts signed in by phone and SMS code (the code sent is what {@link #smsCode} shows, as
 * the phone would), their tokens, real-name verification through the face-check order, rooms with
 * their title, notice, category and live state, the push addresses on the ingest server, and the
 * rooms on the air for the live list and the player (a room added with addRoom plays the stream of
 * that name on the API server), the followers and gifts made with follow and gift, and each live's
 * feedback (its length, the room's hot value on the danmu server, the follows and gifts while it was
 * live). Tokens sent as "token" are the SDK's cache key
 * uid_biz_shortToken_client_longTokenId.
 */
public class LiveSdkApi {
    private static final String P = "/api/sdk/userLive/";

    private static class User {
        String uid, phone, nickname, identName, identNo, identStatus = "0", faceOrder;
        Room room;
    }

    private static class Room {
        int rid;
        String name, notice = "", nickname, stream, cid1 = "1", cid2 = "", cid3 = "";
        String showStatus = "2";
        long liveStart, fans, newFollows, newGifts;
        User owner;
    }

    private final LiveApiServer api;
    private final String pushBase;
    private final String danmuHost;
    private final int danmuPort;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger ids = new AtomicInteger(10000);
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, User> byPhone = new ConcurrentHashMap<>();
    private final Map<String, User> byShortToken = new ConcurrentHashMap<>();
    private final Map<String, User> byLongToken = new ConcurrentHashMap<>();
    private final Map<Integer, Room> rooms = new ConcurrentHashMap<>();
    /** The game's category on the platform (cid1, cid2, cid3). */
    public String[] gameCate = {"1", "201", "0"};
    /** The verification the platform asks for: "3" face check. */
    public String certifyType = "3";

    /** pushBase: the ingest server's push URL without the key, e.g. rtmp://127.0.0.1:1935/live */
    public LiveSdkApi(LiveApiServer api, String pushBase, String danmuHost, int danmuPort) {
        this.api = api;
        this.pushBase = pushBase;
        this.danmuHost = danmuHost;
        this.danmuPort = danmuPort;
        on("loginCaptcha2", this::sendSms);
        on("login", this::login);
        on("loginCheck3", this::login);
        on("myInfo", p -> ok(userJson(user(p))));
        on("getShortToken", this::shortToken);
        on("logout", p -> {
            User u = byLongToken.remove(String.valueOf(p.get("long_token")));
            byShortToken.values().removeIf(v -> v == u);
            return u == null ? fail(120012, "token invalid") : ok("ok");
        });
        on("getCertifyType", p -> ok(obj("certifyType", certifyType)));
        on("tencentEasyFace", this::faceOrder);
        on("tencentIdentResult", this::faceResult);
        on("getAppMGameLiveCateV1", p -> ok(obj("appId", "", "cid1", gameCate[0], "cid2", gameCate[1], "cid3", gameCate[2])));
        on("createLiveRoom", this::createRoom);
        on("updateMobileGameLiveCate", p -> {
            Room r = room(p);
            r.cid2 = p.get("tag_id");
            r.cid3 = p.get("id");
            return ok(obj("msg", "ok", "cpsCateCheck", obj("code", "0", "msg", "")));
        });
        on("myRoomInfo", p -> ok(roomJson(room(p))));
        on("setNewRoomName", p -> {
            room(p).name = p.get("roomname");
            return ok("ok");
        });
        on("editRoomAnnouncement", p -> {
            room(p).notice = p.get("new_announce");
            return ok("ok");
        });
        on("getRtMpList", p -> {
            Room r = room(p);
            JSONObject line = obj("id", "1", "url", pushBase + "/" + r.stream + "?token=" + r.owner.uid);
            JSONArray list = new JSONArray();
            list.add(line);
            return ok(obj("list_sort", list, "h265_list_sort", new JSONArray(), "fms_val", "ws"));
        });
        on("startLive", p -> {
            Room r = room(p);
            if (!"ws".equals(p.get("fms_val")) || !"1".equals(p.get("rtmp_id"))) {
                return fail(2003, "unknown push line");
            }
            r.showStatus = "1";
            r.liveStart = System.currentTimeMillis();
            r.newFollows = r.newGifts = 0;
            return ok("ok");
        });
        on("closeLive", p -> {
            Room r = room(p);
            r.showStatus = "2";
            return ok("ok");
        });
        on("liveFeedback", p -> {
            Room r = room(p);
            long seconds = r.liveStart == 0 ? 0 : (System.currentTimeMillis() - r.liveStart) / 1000;
            String livelong = String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
            return ok(obj("livelong", livelong, "mhn", danmuHot(r.rid), "newfollow", String.valueOf(r.newFollows),
                    "newshark", String.valueOf(r.newGifts)));
        });
        on("cateList", this::cateList);
        on("getSdkPlay", this::play);
    }

    /** A request the platform refuses; its message is the answer. */
    private static class Refused extends RuntimeException {
        Refused(String answer) {
            super(answer);
        }
    }

    private void on(String name, LiveApiServer.Route route) {
        api.route(P + name, p -> {
            try {
                return route.answer(p);
            } catch (Refused e) {
                return e.getMessage();
            }
        });
    }

    /** The SMS code last sent to the phone (area code and number as sent, e.g. "0086", "13800000000"). */
    public String smsCode(String areaCode, String phone) {
        return smsCodes.get(areaCode + phone);
    }

    /** A room on the air of another anchor, playing the stream of that name added to the API server. */
    public int addRoom(String nickname, String roomName, String stream) {
        User owner = new User();
        owner.uid = String.valueOf(ids.incrementAndGet());
        owner.nickname = nickname;
        Room r = newRoom(owner);
        r.name = roomName;
        r.stream = stream;
        r.showStatus = "1";
        r.liveStart = System.currentTimeMillis();
        return r.rid;
    }

    /** count viewers follow the room; while it is live they count as its live's new followers. */
    public void follow(int rid, int count) {
        Room r = rooms.get(rid);
        r.fans += count;
        if ("1".equals(r.showStatus)) {
            r.newFollows += count;
        }
    }

    /** count gifts sent to the room; while it is live they count as its live's new gifts. */
    public void gift(int rid, int count) {
        Room r = rooms.get(rid);
        if ("1".equals(r.showStatus)) {
            r.newGifts += count;
        }
    }

    /** The room's hot value on the danmu server, asked as a client would ("0" when it does not answer). */
    private String danmuHot(int rid) {
        try (Socket socket = new Socket(danmuHost, danmuPort)) {
            socket.setSoTimeout(2000);
            Map<String, String> request = new LinkedHashMap<>();
            request.put("type", "loginreq");
            request.put("roomid", String.valueOf(rid));
            DanmuFrames.write(socket.getOutputStream(), DanmuFrames.encode(request), DanmuFrames.CLIENT_TO_SERVER);
            request.clear();
            request.put("type", "keeplive");
            DanmuFrames.write(socket.getOutputStream(), DanmuFrames.encode(request), DanmuFrames.CLIENT_TO_SERVER);
            String body;
            while ((body = DanmuFrames.read(socket.getInputStream())) != null) {
                Map<String, String> reply = DanmuServer.unescaped(body);
                if ("keeplive".equals(reply.get("type"))) {
                    return reply.get("hot");
                }
            }
        } catch (IOException ignored) {
        }
        return "0";
    }

    private String sendSms(Map<String, String> p) {
        String phone = p.get("phoneNumEncrypt");
        if (phone == null || !phone.matches("\\d{5,15}")) {
            return fail(1, "手机号格式错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(p.get("areaCodeEncrypt") + phone, code);
        return ok(obj("tips", "验证码已发送"));
    }

    private String login(Map<String, String> p) {
        String key = p.get("areaCodeEncrypt") + p.get("phoneNumEncrypt");
        String code = smsCodes.get(key);
        if (code == null || !code.equals(p.get("phoneCaptcha"))) {
            return fail(1, "验证码错误");
        }
        String challenge = p.get("geetest_challenge");
        if (challenge != null && !challenge.isEmpty() && !api.verifyCaptcha(challenge, p.get("geetest_validate"))) {
            return fail(1, "验证失败");
        }
        smsCodes.remove(key);
        User u = byPhone.computeIfAbsent(key, k -> {
            User n = new User();
            n.uid = String.valueOf(ids.incrementAndGet());
            n.phone = p.get("phoneNumEncrypt");
            n.nickname = "用户" + n.uid;
            return n;
        });
        JSONObject data = obj("nickname", u.nickname, "android", tokens(u, "2"), "android_tool", tokens(u, "3"));
        return JSON.toJSONString(obj("error", 0, "data", data));
    }

    private JSONObject tokens(User u, String client) {
        String longToken = hex(16);
        byLongToken.put(longToken, u);
        return obj("short_token", shortTokenOf(u, client), "long_token", longToken);
    }

    private JSONObject shortTokenOf(User u, String client) {
        String shortToken = hex(12);
        byShortToken.put(shortToken, u);
        return obj("uid", u.uid, "short_token", shortToken, "biz_type", "35", "long_token_id", String.valueOf(ids.incrementAndGet()),
                "client_type", client, "create_time", String.valueOf(System.currentTimeMillis() / 1000), "expire_in", "86400");
    }

    private String shortToken(Map<String, String> p) {
        User u = byLongToken.get(String.valueOf(p.get("long_token")));
        if (u == null) {
            return fail(120012, "token invalid");
        }
        return ok(obj("short_token", shortTokenOf(u, "2"), "long_token", p.get("long_token")));
    }

    private String faceOrder(Map<String, String> p) {
        User u = user(p);
        if (p.get("nameEncrypt") == null || p.get("identEncrypt") == null || !p.get("identEncrypt").matches("\\d{17}[\\dXx]")) {
            return fail(1, "身份信息有误");
        }
        u.identName = p.get("nameEncrypt");
        u.identNo = p.get("identEncrypt");
        u.faceOrder = hex(8);
        return ok(obj("userid", u.uid, "nonce", hex(8), "sign", hex(20), "appid", "standin", "orderNo", u.faceOrder,
                "apiVersion", "1.0.0", "license", hex(8), "faceId", hex(8), "liveCheckWay", "0"));
    }

    private String faceResult(Map<String, String> p) {
        User u = user(p);
        String error = p.get("certifyError");
        if (u.faceOrder == null) {
            return fail(1, "没有认证订单");
        }
        u.faceOrder = null;
        if (error != null && !error.isEmpty() && !error.equals("0")) {
            return fail(1, "认证失败");
        }
        u.identStatus = "2";
        return ok("ok");
    }

    private String createRoom(Map<String, String> p) {
        User u = user(p);
        if (u.room == null) {
            Room r = newRoom(u);
            r.cid2 = p.get("tag_id");
            r.cid3 = p.get("id");
        }
        return ok("ok");
    }

    private Room newRoom(User owner) {
        Room r = new Room();
        r.rid = ids.incrementAndGet();
        r.owner = owner;
        r.nickname = owner.nickname;
        r.name = owner.nickname + "的直播间";
        r.stream = "room" + r.rid;
        owner.room = r;
        rooms.put(r.rid, r);
        return r;
    }

    private String cateList(Map<String, String> p) {
        List<Room> live = new ArrayList<>();
        for (Room r : rooms.values()) {
            if ("1".equals(r.showStatus)) {
                live.add(r);
            }
        }
        live.sort((a, b) -> a.rid - b.rid);
        int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(p.getOrDefault("limit", "20"));
        JSONArray list = new JSONArray();
        for (int i = offset; i < live.size() && i < offset + limit; i++) {
            Room r = live.get(i);
            list.add(obj("rid", String.valueOf(r.rid), "room_name", r.name, "nickname", r.nickname, "hn", "0",
                    "room_src", "", "avatar", "", "cid1", r.cid1, "cid2", r.cid2, "cid3", r.cid3, "show_status", r.showStatus,
                    "show_time", String.valueOf(r.liveStart / 1000), "isVertical", "0"));
        }
        return ok(list);
    }

    private String play(Map<String, String> p) {
        Room r = rooms.get(Integer.parseInt(p.getOrDefault("rid", "0")));
        if (r == null) {
            return fail(1, "房间不存在");
        }
        String url = api.getUrl() + "/live/" + r.stream;
        JSONObject mul = obj("h", url, "m", url + "?ratio=1", "l", url + "?ratio=2");
        return ok(obj("rid", String.valueOf(r.rid), "show_status", r.showStatus, "rate_switch", "1", "room_name", r.name,
                "live_url", url, "mix_url", "", "hls_url", url + ".m3u8", "flv_mul", mul, "hls_mul", mul));
    }

    private JSONObject userJson(User u) {
        JSONObject room = u.room == null ? null : obj("room_id", String.valueOf(u.room.rid), "is_vertical", 0);
        return obj("uid", u.uid, "nickname", u.nickname, "username", u.phone, "mobile_phone", u.phone,
                "avatar", obj("big", "", "middle", "", "small", ""), "has_room", u.room == null ? "0" : "1",
                "ident_status", u.identStatus, "room", room);
    }

    private JSONObject roomJson(Room r) {
        JSONArray servers = new JSONArray();
        servers.add(obj("ip", danmuHost, "port", String.valueOf(danmuPort)));
        return obj("room_id", String.valueOf(r.rid), "room_name", r.name, "nickname", r.nickname, "owner_uid", r.owner.uid,
                "show_status", r.showStatus, "show_details", r.notice, "cate_id", r.cid2, "fans", String.valueOf(r.fans), "servers", servers);
    }

    /** The signed-in user of the request's token (cache key or short token). */
    private User user(Map<String, String> p) {
        String token = String.valueOf(p.get("token"));
        String[] parts = token.split("_");
        User u = byShortToken.get(parts.length == 5 ? parts[2] : token);
        if (u == null || (parts.length == 5 && !parts[0].equals(u.uid))) {
            throw new Refused(fail(120012, "token invalid"));
        }
        return u;
    }

    private Room room(Map<String, String> p) {
        User u = user(p);
        if (u.room == null) {
            throw new Refused(fail(1, "没有房间"));
        }
        return u.room;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static String ok(Object data) {
        return JSON.toJSONString(obj("error", 0, "code", 0, "msg", "ok", "data", data));
    }

    private static String fail(int code, String msg) {
        return JSON.toJSONString(obj("error", code, "code", code, "msg", msg, "data", msg));
    }
}
