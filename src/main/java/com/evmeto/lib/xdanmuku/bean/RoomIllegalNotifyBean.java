/*
 * Holds a room violation notice ("rii"), tagged as Type.RII so Response.Type builds it from a
 * decoded map. The map constructor fills the fields through
 * MessagePack.populateRoomIllegalNotifyBean after the raw map is stored by Response.
 */
package com.evmeto.lib.xdanmuku.bean;

import android.text.TextUtils;

import com.evmeto.lib.xdanmuku.utils.Response;
import com.evmeto.sdk.danmu.decode.MessagePack;

import java.io.Serializable;
import java.util.HashMap;

public class RoomIllegalNotifyBean extends Response implements Serializable {
    public static final String BARRAGE_TYPE = "rii";
    public String rid = "";
    public String ii = "";
    public String content = "";
    public String timestamp = "";
    public String now = "";

    public RoomIllegalNotifyBean(){
        mType = Type.RII;
    }

    /**
     * Reached reflectively by Response.Type.getInstance, which needs this exact public HashMap
     * signature.
     */
    public RoomIllegalNotifyBean(HashMap<String, String> data){
        super(data);
        mType = Type.RII;
        MessagePack.populateRoomIllegalNotifyBean(this, data);
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so callers always get a non-null string even
     * if population set ii to null.
     */
    public String getIi() {
        if (TextUtils.isEmpty(ii)){
            return "";
        }
        return ii;
    }

    public void setIi(String ii){
        this.ii = ii;
    }

    @Override
    public String toString() {
        return "RoomIllegalNotifyBean{" +
                "rid='" + rid + '\'' +
                ", ii='" + ii + '\'' +
                ", content='" + content + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", now='" + now + '\'' +
                '}';
    }
}
