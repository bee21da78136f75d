/*
 * Event holding one int id, fixed when the event is made.
 */
package com.netease.ccrlsdk.live.model;

public class StartServiceEvent {
    public final int id;

    public StartServiceEvent(int id) {
        this.id = id;
    }
}
