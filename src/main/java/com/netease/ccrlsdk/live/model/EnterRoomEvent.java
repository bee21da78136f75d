/*
 * Event holding one int id, fixed when the event is made.
 */
package com.netease.ccrlsdk.live.model;

public class EnterRoomEvent {
    public final int id;

    public EnterRoomEvent(int id) {
        this.id = id;
    }
}
