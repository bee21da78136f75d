/*
 * RSS bean with room live-status fields; the map constructor hands the map to Response and lets
 * MessagePack fill them, while the no-arg one keeps the empty-string defaults.
 */
package com.evmeto.lib.xdanmuku.bean;

import com.evmeto.lib.xdanmuku.utils.Response;
import com.evmeto.sdk.danmu.decode.MessagePack;

import java.io.Serializable;
import java.util.HashMap;

public class LiveStatusBean extends Response implements Serializable {
    public String roomID = "";

    public String liveStatus = "";

    public String code = "";

    public String endTime = "";

    public String rt = "";

    public String rtv = "";
    public LiveStatusBean() {
        mType = Type.RSS;
    }

    public LiveStatusBean(HashMap<String, String> packData) {
        super(packData);
        mType = Type.RSS;
        MessagePack.populateLiveStatusBean(this, packData);
    }
}
