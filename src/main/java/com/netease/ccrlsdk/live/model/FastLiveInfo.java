package com.netease.ccrlsdk.live.model;

import java.io.Serializable;

/** The default voice room of the user, and whether it may go live. */
public class FastLiveInfo implements Serializable {

    public static class ChannelInfo implements Serializable {
        public int rid;
        public int cid;
    }

    public ChannelInfo defaultChannelInfo;
    public int canOpenLive;

    public boolean canOpenLive() {
        return canOpenLive == 1 && defaultChannelInfo != null;
    }
}
