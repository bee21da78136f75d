package com.netease.cc.common.tcp.event;

import com.netease.cc.common.tcp.JsonData;

public class TCPTimeoutEvent {
    public int sid;
    public int cid;
    public JsonData jsonData;
}
