/*
 * Event with a fixed int id and an optional reason text.
 */
package com.netease.ccrlsdk.live.model;

public class LiveErrorEvent {
    public final int id;
    public String reason;

    public LiveErrorEvent(int id) {
        this.id = id;
    }
}
