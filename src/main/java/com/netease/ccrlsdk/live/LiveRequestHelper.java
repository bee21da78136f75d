/*
 * Thin static layer that builds a JSON body and sends it over TcpHelper under a pair of a service
 * id (SID_*) and a command id (CID_*). Answers go to the caller's TcpResponseHandler, and the same
 * tag is what cancel hands to TcpHelper. joinMicQueue instead goes through RxRequests and returns
 * an Observable.
 */
package com.netease.ccrlsdk.live;

import com.netease.cc.common.rx2.RxRequests;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.controller.uinfo.UserInfoController;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observable;

/**
 * TCP requests of the open-live chain (room lookup, room entry, room and channel state, mic queue).
 * The message numbers are this SDK's: the stand-in server answers the same ones.
 */
public final class LiveRequestHelper {

    /**
     * Each SID pairs with the CID constants listed after it; the same CID value, 1 or 2, names
     * different commands under different SIDs.
     */
    public static final short SID_ROOM = 512;
    public static final short CID_ENTER_ROOM = 1;
    public static final short SID_LIVE = 513;
    public static final short CID_DEFAULT_ROOM = 20;
    public static final short CID_ROOM_VIDEO_STATE = 21;
    public static final short SID_CHANNEL = 517;
    public static final short CID_CHANNEL_MODE = 1;
    public static final short CID_MODE_TO_MIC_SPEECH = 2;
    public static final short SID_MIC = 518;
    public static final short CID_MIC_QUEUE = 1;
    public static final short CID_JOIN_MIC_QUEUE = 2;
    public static final short SID_VOICE = 546;
    public static final short CID_DEFAULT_VOICE_ROOM = 2;

    /**
     * Reads the arguments as key, value pairs: data("rid", 5, "cid", 7) gives {"rid":5,"cid":7}.
     * Every even-position argument must be a String, a trailing key without a value is skipped,
     * and a repeated key keeps its last value.
     */
    static JsonData data(Object... keyValues) {
        JsonData data = JsonData.obtain();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                data.mJsonData.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // The JSONException is rethrown unchecked, so the request methods need no throws
            // clause.
            throw new IllegalArgumentException(e);
        }
        return data;
    }

    static void send(String tag, short sid, short cid, JsonData data, TcpResponseHandler handler) {
        TcpHelper.getInstance().send(tag, sid, cid, data, true, false, handler);
    }

    /** The default room of the game type in the data ({gametype}). */
    public static void fetchDefaultRoomInfo(String tag, JsonData data, TcpResponseHandler handler) {
        send(tag, SID_LIVE, CID_DEFAULT_ROOM, data, handler);
    }

    /** The mic queue of the channel. */
    public static void requestMicQueue(String tag, int cid, TcpResponseHandler handler) {
        send(tag, SID_MIC, CID_MIC_QUEUE, data("cid", cid), handler);
    }

    /** Enters the room's channel. */
    public static void enterRoom(String tag, int rid, int cid, TcpResponseHandler handler) {
        send(tag, SID_ROOM, CID_ENTER_ROOM, data("rid", rid, "cid", cid), handler);
    }

    public static void fetchDefaultVoiceRoomInfo(String tag, TcpResponseHandler handler) {
        // The uid is read from UserInfoController at the moment of the call.
        send(tag, SID_VOICE, CID_DEFAULT_VOICE_ROOM, data("uid", UserInfoController.getInstance().uid), handler);
    }

    public static void queryRoomVideoState(String tag, int rid, int cid, TcpResponseHandler handler) {
        send(tag, SID_LIVE, CID_ROOM_VIDEO_STATE, data("rid", rid, "cid", cid), handler);
    }

    public static void queryChannelMode(String tag, int cid, TcpResponseHandler handler) {
        send(tag, SID_CHANNEL, CID_CHANNEL_MODE, data("cid", cid), handler);
    }

    public static void queryChannelModeToMicSpeech(String tag, int cid, TcpResponseHandler handler) {
        // Same channel service as queryChannelMode, but with its own command, and it sends a fixed
        // mode of 3 along with the channel id.
        send(tag, SID_CHANNEL, CID_MODE_TO_MIC_SPEECH, data("cid", cid, "mode", 3), handler);
    }

    /** Joins the mic queue of the live channel. */
    public static Observable<JSONObject> joinMicQueue() {
        // channelId is read from LiveInfoManager when joinMicQueue is called.
        return RxRequests.request(SID_MIC, CID_JOIN_MIC_QUEUE,
                RxRequests.toParams("cid", LiveInfoManager.getInstance().channelId));
    }

    /**
     * cancelRequest and cancel do the same thing.
     */
    public static void cancelRequest(String tag) {
        TcpHelper.getInstance().cancel(tag);
    }

    public static void cancel(String tag) {
        TcpHelper.getInstance().cancel(tag);
    }
}
