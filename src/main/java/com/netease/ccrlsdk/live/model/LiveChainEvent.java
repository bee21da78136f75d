package com.netease.ccrlsdk.live.model;

/** Open-live chain step: 1 video chain done, 2 fail the chain, 3 reset the start screen, 4 voice chain done. */
public class LiveChainEvent {
    public final int id;
    public String reason;

    public LiveChainEvent(int id) {
        this.id = id;
    }
}
