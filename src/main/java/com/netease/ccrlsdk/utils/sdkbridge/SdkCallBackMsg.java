package com.netease.ccrlsdk.utils.sdkbridge;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;

/** Builds the JSON text of an SDK event for the host; builders are reused from a small pool. */
public final class SdkCallBackMsg {

    private static final ArrayDeque<SdkCallBackMsg> POOL = new ArrayDeque<>();

    private JSONObject json = new JSONObject();

    private SdkCallBackMsg() {
    }

    public static SdkCallBackMsg obtain() {
        synchronized (POOL) {
            SdkCallBackMsg msg = POOL.poll();
            return msg != null ? msg : new SdkCallBackMsg();
        }
    }

    /** Marks the message as an SDK event (as opposed to a command answer). */
    public SdkCallBackMsg addCallbackLabel() {
        return put("type", "callback");
    }

    public SdkCallBackMsg put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public String build() {
        String text = json.toString();
        json = new JSONObject();
        synchronized (POOL) {
            if (POOL.size() < 8) {
                POOL.push(this);
            }
        }
        return text;
    }

    public static void clearPool() {
        synchronized (POOL) {
            POOL.clear();
        }
    }
}
