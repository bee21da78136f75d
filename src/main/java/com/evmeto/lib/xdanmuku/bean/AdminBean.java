/*
 * Result bean for an admin change: the map constructor hands the decoded key-value map to
 * Response, fixes the type as SETADMINRES and lets MessagePack fill the three string fields.
 */
package com.evmeto.lib.xdanmuku.bean;

import com.evmeto.lib.xdanmuku.utils.Response;
import com.evmeto.sdk.danmu.decode.MessagePack;

import java.io.Serializable;
import java.util.HashMap;

public class AdminBean extends Response implements Serializable {
    public static final String ADD_ADMIN = "4";
    public static final String REMOVE_ADMIN = "1";

    public String rescode = "";
    public String group = "";
    public String nickname = "";

    public AdminBean(HashMap<String, String> packData) {
        super(packData);
        mType = Type.SETADMINRES;
        MessagePack.populateAdminBean(this, packData);
    }
}
