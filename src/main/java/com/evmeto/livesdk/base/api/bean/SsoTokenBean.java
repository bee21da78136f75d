package com.evmeto.livesdk.base.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * The short_token key holds a nested object parsed into ShortToken, while long_token is a plain
 * string. Either stays null if its key is absent.
 */
public class SsoTokenBean implements Serializable {
    /*"short_token": {
        "biz_type": "xx",
                "client_type": xx,
                "create_time": xx,
                "expire_in": xx,
                "long_token_id": "xx",
                "short_token": "xx",
                "uid": xx
    },
    "long_token": "xx"*/
    @JSONField(name = "short_token")
    public ShortToken shortToken;

    @JSONField(name = "long_token")
    public String longToken;

    @Override
    public String toString() {
        return "SsoTokenBean{" +
                "shortToken=" + shortToken +
                ", longToken='" + longToken + '\'' +
                '}';
    }
}
