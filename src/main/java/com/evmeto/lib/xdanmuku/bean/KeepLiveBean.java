/*
 * KEEPLIVE bean whose map constructor stores the map in the inherited mData itself, running
 * Response's no-arg constructor instead of super(packData), and then lets MessagePack fill the
 * fields.
 */
package com.evmeto.lib.xdanmuku.bean;

import com.evmeto.lib.xdanmuku.utils.Response;
import com.evmeto.sdk.danmu.decode.MessagePack;

import java.io.Serializable;
import java.util.HashMap;

public class KeepLiveBean extends Response implements Serializable {

    public String tick = "";

    public String uc;

    public String ahot;

    public String hot;

    public String rap;

    public KeepLiveBean() {
        mType = Type.KEEPLIVE;
    }

    public KeepLiveBean(HashMap<String, String> packData) {
        mData = packData;
        mType = Type.KEEPLIVE;
        MessagePack.populateKeepLiveBean(this, packData);
    }
}
