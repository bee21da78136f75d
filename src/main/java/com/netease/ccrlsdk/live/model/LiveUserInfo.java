/*
 * Fluent builder over one JSONObject: each setter puts one key and returns the same builder, so
 * new LiveUserInfo().roomId(5).channelId(7).getJson() gives {"roomId":5,"channelId":7}. Setting a
 * key twice keeps the last value.
 */
package com.netease.ccrlsdk.live.model;

import org.json.JSONException;
import org.json.JSONObject;

/** Who streams from where, handed to the live engine as JSON. */
public class LiveUserInfo {

    private final JSONObject json = new JSONObject();

    /**
     * The JSONException is rethrown unchecked, so the setters need no throws clause; as with
     * JSONObject.put, a null String value removes its key instead of storing null.
     */
    private LiveUserInfo put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public LiveUserInfo ccid(int value) { return put("ccid", value); }
    public LiveUserInfo uid(int value) { return put("uid", value); }
    public LiveUserInfo eid(int value) { return put("eid", value); }
    public LiveUserInfo context(int value) { return put("context", value); }
    public LiveUserInfo roomId(int value) { return put("roomId", value); }
    public LiveUserInfo channelId(int value) { return put("channelId", value); }
    public LiveUserInfo transformerId(int value) { return put("transformerId", value); }
    public LiveUserInfo gameType(int value) { return put("gameType", value); }
    public LiveUserInfo captureType(int value) { return put("captureType", value); }
    public LiveUserInfo clientType(int value) { return put("clientType", value); }
    public LiveUserInfo record(int value) { return put("record", value); }
    public LiveUserInfo liveType(String value) { return put("liveType", value); }
    public LiveUserInfo deviceSN(String value) { return put("deviceSN", value); }
    public LiveUserInfo deviceName(String value) { return put("deviceName", value); }
    public LiveUserInfo src(String value) { return put("src", value); }
    public LiveUserInfo title(String value) { return put("title", value); }

    /**
     * Returns the builder's own object, not a copy, so setters called afterwards change JSON that
     * was already handed out.
     */
    public JSONObject getJson() {
        return json;
    }
}
