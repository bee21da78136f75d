package com.netease.cc.common.tcp;

/** A received TCP message, posted on EventBus for web pages that listen to (sid, cid). */
public class ActEvent {
    public final short sid;
    public final short cid;
    public final Object data;

    public ActEvent(short sid, short cid, Object data) {
        this.sid = sid;
        this.cid = cid;
        this.data = data;
    }

    @Override
    public String toString() {
        return String.valueOf(data);
    }
}
