/*
 * Holds the fields of a login response ("loginres") message, tagged as Type.LOGINRES so
 * Response.Type maps that message name back to this class. The HashMap constructor keeps the raw
 * map through Response and then has MessagePack.populateRoomBean copy the values into the public
 * fields. The no-arg constructor only sets the tag and leaves every field at its default.
 */
package com.evmeto.lib.xdanmuku.bean;

import com.evmeto.lib.xdanmuku.utils.Response;
import com.evmeto.sdk.danmu.decode.MessagePack;

import java.io.Serializable;
import java.util.HashMap;

public class RoomBean extends Response implements Serializable{

    public static final String BARRAGE_TYPE= "loginres";
    public String useName = "";
    public String roomGroup = "";
    public String pg = "";
    public String is_illegal = "";
    public String illegal_warning_content = "";
    public String illegal_timestamp = "";
    public String now = "";
    public String npv = "";
    public String is_union_login = "";
    /**
     * Unlike the other fields, level and oid start as null, so toString shows "null" for level
     * until populated.
     */
    public String level;
    public String oid;
    public String sceneId = "";


    public RoomBean() {
        mType = Type.LOGINRES;
    }

    /**
     * Response.Type.getInstance finds this constructor reflectively through
     * getConstructor(HashMap.class), so its signature must stay public and take exactly a HashMap.
     */
    public RoomBean(HashMap<String, String> data) {
        super(data);
        mType = Type.LOGINRES;
        MessagePack.populateRoomBean(this, data);
    }

    @Override
    public String toString() {
        return "RoomBean{" +
                "useName='" + useName + '\'' +
                ", roomGroup='" + roomGroup + '\'' +
                ", pg='" + pg + '\'' +
                ", is_illegal='" + is_illegal + '\'' +
                ", illegal_warning_content='" + illegal_warning_content + '\'' +
                ", illegal_timestamp='" + illegal_timestamp + '\'' +
                ", now='" + now + '\'' +
                ", npv='" + npv + '\'' +
                ", is_union_login='" + is_union_login + '\'' +
                ", level='" + level + '\'' +
                '}';
    }
}
