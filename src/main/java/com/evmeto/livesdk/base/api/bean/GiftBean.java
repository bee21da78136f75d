/*
 * Maps a gift's name, id and image field from JSON into public fields, and toString prints all
 * three, including nulls.
 */
package com.evmeto.livesdk.base.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class GiftBean implements Serializable {
    @JSONField(name = "name")
    public String name;
    /*** 礼物ID */
    @JSONField(name = "id")
    public String id;
    /*** 礼物图片 */
    @JSONField(name = "mimg")
    public String mimg;

    @Override
    public String toString() {
        return "GiftBean{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", mimg='" + mimg + '\'' +
                '}';
    }
}
