package com.dallevex.berry.client.customui.model;

import com.dallevex.berry.gamesdk.base.BaseCallback;

/** One live room of the live list. */
public class LiveListInfo extends BaseCallback {
    public long uid;
    public String nick;
    public String roomName;
    public long roomId;
}
