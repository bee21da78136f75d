/*
 * Event holding one int type, fixed when the event is made.
 */
package com.netease.ccrlsdk.live.model;

public class RoomShareEvent {
    public final int type;

    public RoomShareEvent(int type) {
        this.type = type;
    }
}
