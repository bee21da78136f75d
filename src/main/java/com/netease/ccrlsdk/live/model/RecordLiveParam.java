package com.netease.ccrlsdk.live.model;

import java.io.Serializable;

/** What the live service is bound for: room, channel and live type (1 video, 2 voice). */
public class RecordLiveParam implements Serializable {
    public int roomId;
    public int channelId;
    public int liveType;

    public RecordLiveParam roomId(int value) { roomId = value; return this; }
    public RecordLiveParam channelId(int value) { channelId = value; return this; }
    public RecordLiveParam liveType(int value) { liveType = value; return this; }
}
