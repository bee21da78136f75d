// Stand-in for the outside live SDK and its servers (not rebuilt). It holds the live platform's state
// in huyaberry.json beside it: the live rooms with their lines and bit rates, and the signed-in
// author if any. It pages the live list, looks rooms up, and relays a sent danmu to the rooms whose
// danmu receiving is switched on, as a "receiveDanmu" event.
package com.dallevex.berry.client;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.dallevex.berry.client.customui.CustomUICallback;
import com.dallevex.berry.client.customui.model.AuthorInfo;
import com.dallevex.berry.client.customui.model.LiveInfo;
import com.dallevex.berry.client.customui.model.LiveListInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HuyaBerry {
    private static final String TAG = "HuyaBerry";
    private static final int PAGE_SIZE = 20;
    private static final HuyaBerry INSTANCE = new HuyaBerry();

    public interface BerryEvent {
        void onEventCallback(Map<String, String> netStat);
    }

    private final Gson gson = new Gson();
    private JsonObject data;
    private HuyaBerryConfig config;
    private BerryEvent eventDelegate;
    private String gameAccountID;
    private int nextPage;
    private final Set<Long> danmuRooms = new HashSet<>();

    public static HuyaBerry instance() {
        return INSTANCE;
    }

    public void init(Application application, HuyaBerryConfig config) {
        this.config = config;
        data = JsonParser.parseReader(new InputStreamReader(
                HuyaBerry.class.getResourceAsStream("huyaberry.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        nextPage = 0;
        Log.i(TAG, "init appId=" + config.appId + " gameId=" + config.gameId);
    }

    public void uninit() {
        config = null;
        danmuRooms.clear();
    }

    public void setBerryEventDelegate(BerryEvent delegate) {
        eventDelegate = delegate;
    }

    public void setGameAccountID(String gameAccountID) {
        this.gameAccountID = gameAccountID;
    }

    /** Answers the first page, or the page after the last one answered. */
    public void getLiveListData(boolean firstPage, CustomUICallback<LiveListInfo> callback) {
        if (config == null) {
            callback.onResultListCallback(-1, null);
            return;
        }
        if (firstPage) {
            nextPage = 0;
        }
        callback.onResultListCallback(0, page(nextPage++));
    }

    private List<LiveListInfo> page(int index) {
        List<LiveListInfo> page = new ArrayList<>();
        List<JsonElement> rooms = data.getAsJsonArray("rooms").asList();
        for (int i = index * PAGE_SIZE; i < rooms.size() && page.size() < PAGE_SIZE; i++) {
            page.add(gson.fromJson(rooms.get(i), LiveListInfo.class));
        }
        return page;
    }

    public void getLiveData(long uid, CustomUICallback<LiveInfo> callback) {
        JsonObject room = config == null ? null : findRoom(uid);
        if (room == null) {
            callback.onResultCallback(1, null);
            return;
        }
        callback.onResultCallback(0, gson.fromJson(room, LiveInfo.class));
    }

    public void setReceiveDanmuData(boolean enable, long uid) {
        if (enable) {
            danmuRooms.add(uid);
        } else {
            danmuRooms.remove(uid);
        }
    }

    public void customUIGetAuthorInfo(Activity activity, CustomUICallback<AuthorInfo> callback) {
        AuthorInfo author = signedInAuthor();
        if (author == null) {
            callback.onResultCallback(1, null);
            return;
        }
        callback.onResultCallback(0, author);
    }

    /** Sends a danmu as the signed-in author to a live room's channel. */
    public void sendDanmu(long channelId, long subId, long uid, Activity activity, String msg, CustomUICallback callback) {
        AuthorInfo author = signedInAuthor();
        JsonObject room = config == null ? null : findRoom(uid);
        if (author == null) {
            callback.onResultCallback(1, null);
            return;
        }
        if (room == null || room.get("roomId").getAsLong() == 0
                || room.get("channelId").getAsLong() != channelId || room.get("subId").getAsLong() != subId) {
            callback.onResultCallback(2, null);
            return;
        }
        callback.onResultCallback(0, null);
        if (danmuRooms.contains(uid) && eventDelegate != null) {
            Map<String, String> event = new HashMap<>();
            event.put("eventType", "receiveDanmu");
            event.put("resultCode", "0");
            event.put("uid", String.valueOf(uid));
            event.put("nickName", author.nickname);
            event.put("danmuContent", msg);
            eventDelegate.onEventCallback(event);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    /** The first page, for the SDK's own live UI; the game's pager stays where it is. */
    List<LiveListInfo> firstPage() {
        return config == null ? new ArrayList<LiveListInfo>() : page(0);
    }

    private AuthorInfo signedInAuthor() {
        if (config == null || !data.has("author") || data.get("author").isJsonNull()) {
            return null;
        }
        return gson.fromJson(data.get("author"), AuthorInfo.class);
    }

    private JsonObject findRoom(long uid) {
        for (JsonElement room : data.getAsJsonArray("rooms")) {
            if (room.getAsJsonObject().get("uid").getAsLong() == uid) {
                return room.getAsJsonObject();
            }
        }
        return null;
    }
}
