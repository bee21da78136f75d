package com.netease.cc.onlinedata;

/** A configuration was downloaded and applied. */
public class OnlineDataEvent {
    public final String name;

    public OnlineDataEvent(String name) {
        this.name = name;
    }
}
