package com.netease.cc.broadcast;

/** Network lost (type -2) or changed (type 1, with the current and previous network types). */
public class NetworkChangeEvent {
    public final int type;
    public final int currentType;
    public final int previousType;

    public NetworkChangeEvent() {
        type = -2;
        currentType = -1;
        previousType = -1;
    }

    public NetworkChangeEvent(int current, int previous) {
        type = 1;
        currentType = current;
        previousType = previous;
    }
}
