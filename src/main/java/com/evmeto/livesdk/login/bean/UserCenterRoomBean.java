/*
 * Holds room details read from JSON: room id, orientation flag, vertical stream source and room
 * type. isVertical is an int, so a missing key leaves 0, while roomType stays "0" unless nrt is
 * present.
 */
package com.evmeto.livesdk.login.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UserCenterRoomBean implements Serializable {

    @JSONField(name = "room_id")
    public String roomId;//房间号

    @JSONField(name = "is_vertical")
    public int isVertical;//0：横屏  1：竖屏

    @JSONField(name = "vertical_src")
    public String verticalSrc;//获取推流直播间

    @JSONField(name = "nrt")
    public String roomType = "0";//房间类型: 主播类型：0：PC主播 1：电台 2-视频直播 3-视频回放

    @Override
    public String toString() {
        return "UserCenterRoomBean{" +
                "roomId='" + roomId + '\'' +
                ", isVertical=" + isVertical +
                ", verticalSrc='" + verticalSrc + '\'' +
                ", roomType='" + roomType + '\'' +
                '}';
    }
}
