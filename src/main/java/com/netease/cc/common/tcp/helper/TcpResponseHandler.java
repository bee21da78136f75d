package com.netease.cc.common.tcp.helper;

import com.netease.cc.common.tcp.JsonData;

/** Receives the reply (or broadcast) for a (sid, cid), or the request's timeout. */
public abstract class TcpResponseHandler {

    public abstract void onResponse(String tag, short sid, short cid, JsonData data);

    public void onTimeout(String tag, short sid, short cid) {
    }
}
