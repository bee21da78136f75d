/*
 * Holds a level and an expiry time, both as unparsed strings mapped from the JSON keys level and
 * etime; toString prints both for logging.
 */
package com.evmeto.livesdk.login.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class NobleProtectBean implements Serializable {

    @JSONField(name = "level")
    public String level;
    @JSONField(name = "etime")
    public String expiredTime;

    @Override
    public String toString() {
        return "NobleProtectBean{" +
                "level='" + level + '\'' +
                ", expiredTime='" + expiredTime + '\'' +
                '}';
    }
}
