package com.netease.ccrlsdk.live.roomcontrollers.roomchat.face;

/** A chat face: its text value and its kind (5 = picture face). */
public class Emoji {
    public final String value;
    public final int type;

    public Emoji(String value, int type) {
        this.value = value;
        this.type = type;
    }
}
