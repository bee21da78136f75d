package com.netease.ccrlsdk.live.roomcontrollers.roomchat.model;

/** A face code and where it stands in the text. */
public class FaceEntity {
    public final String code;
    public final int start;
    public final int end;

    public FaceEntity(String code, int start, int end) {
        this.code = code;
        this.start = start;
        this.end = end;
    }
}
