package com.netease.cc.common.tcp.event;

/** Device registration answered: result 0 = linked and registered. */
public class TCPConnectEvent {
    public final int result;

    public TCPConnectEvent(int result) {
        this.result = result;
    }
}
