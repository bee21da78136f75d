package com.netease.cc.onlinedata;

import android.content.Context;

import org.json.JSONObject;

/** Applies one downloaded configuration; true stores its version. */
public interface OnlineDataHandler {
    boolean handleData(Context context, JSONObject json, String version);
}
