/*
 * Holds three avatar URL sizes read from the keys big, middle and small. When UserBean holds this
 * object, its getAvatar_* methods return these values, even null ones, instead of the flat fields.
 */
package com.evmeto.livesdk.base.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UserInfoAvatar implements Serializable {
    @JSONField(name = "big")
    public String big;

    @JSONField(name = "middle")
    public String middle;

    @JSONField(name = "small")
    public String small;

    @Override
    public String toString() {
        return "UserInfoAvatar{" +
                "big='" + big + '\'' +
                ", middle='" + middle + '\'' +
                ", small='" + small + '\'' +
                '}';
    }
}
