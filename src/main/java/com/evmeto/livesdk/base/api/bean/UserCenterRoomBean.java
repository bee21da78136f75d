/*
 * Personal room details nested under UserBean's "room" key, mapping room_id, is_vertical,
 * vertical_src and nrt to public fields.
 */
package com.evmeto.livesdk.base.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UserCenterRoomBean implements Serializable {

    @JSONField(name = "room_id")
    public String roomId;

    @JSONField(name = "is_vertical")
    public int isVertical;

    @JSONField(name = "vertical_src")
    public String verticalSrc;

    /**
     * Starts as "0", so it stays "0" when the reply omits "nrt"; isVertical likewise stays 0.
     */
    @JSONField(name = "nrt")
    public String roomType = "0";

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
