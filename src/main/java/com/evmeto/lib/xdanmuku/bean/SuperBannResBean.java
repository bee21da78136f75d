/*
 * Holds the result of a super ban request, tagged GBMRES so Response.Type builds it from a decoded
 * map. DanmukuClient only forwards it to onSuperBann when it arrives as a status-type message.
 */
package com.evmeto.lib.xdanmuku.bean;

import com.evmeto.lib.xdanmuku.utils.Response;
import com.evmeto.sdk.danmu.decode.MessagePack;

import java.io.Serializable;
import java.util.HashMap;

public class SuperBannResBean extends Response implements Serializable {

    public String ret = "";
    public String uid = "";
    public String nickname = "";


    public SuperBannResBean() {
        mType = Type.GBMRES;
    }

    public SuperBannResBean(HashMap<String, String> data) {
        super(data);
        mType = Type.GBMRES;
        MessagePack.populateSuperBannResBean(this, data);
    }

    @Override
    public String toString() {
        return "SuperBannResBean{" +
                "ret='" + ret + '\'' +
                ", uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }
}
