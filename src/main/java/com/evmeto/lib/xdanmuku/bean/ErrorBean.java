package com.evmeto.lib.xdanmuku.bean;

import com.evmeto.lib.xdanmuku.utils.Response;
import com.evmeto.sdk.danmu.decode.MessagePack;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An "error" message of the danmu server; type is the event type (100/101) it came with.
 */
public class ErrorBean extends Response implements Serializable {

    public String code;

    public String ip;

    public String port;

    public String gs;

    public String status;

    public String retry;

    public String dip;

    public int type;

    public ErrorBean() {
        mType = Type.ERROR;
    }

    public ErrorBean(HashMap<String, String> packData) {
        super(packData);
        mType = Type.ERROR;
        MessagePack.populateErrorBean(this, packData);
    }
}
