package com.netease.ccrlsdk.live.roomcontrollers.voice;

/** Voice ticket fetched (1) or to be fetched again (2). */
public class VoiceTicketEvent {
    public final int type;

    public VoiceTicketEvent(int type) {
        this.type = type;
    }
}
