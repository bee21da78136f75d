/*
 * Carries the short-token object of a token reply, which fastjson fills by matching the JSON keys
 * named in each @JSONField to the public String fields. toString prints every field.
 */
package com.evmeto.livesdk.base.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ShortToken implements Serializable {
    /**
     * "uid": "xx",
     * "short_token": "xx",
     * "biz_type": "xx",
     * "long_token_id": xx,
     * "client_type": "xx",
     * "create_time": xx,
     * "expire_in": xx
     */
    @JSONField(name = "uid")
    public String uid;

    /**
     * The Java name differs from the key, so renaming this field is harmless, but changing the
     * annotation name stops "short_token" from being read into it.
     */
    @JSONField(name = "short_token")
    public String realShorToken;

    @JSONField(name = "biz_type")
    public String bizType;

    /**
     * Ids, times and expiry are all typed as String, so callers must parse them before doing any
     * arithmetic.
     */
    @JSONField(name = "long_token_id")
    public String longTokenId;

    @JSONField(name = "client_type")
    public String clientType;

    @JSONField(name = "create_time")
    public String createTime;

    @JSONField(name = "expire_in")
    public String expireIn;

    /**
     * Prints the token value in full.
     */
    @Override
    public String toString() {
        return "ShortToken{" +
                "uid='" + uid + '\'' +
                ", realShorToken='" + realShorToken + '\'' +
                ", bizType='" + bizType + '\'' +
                ", longTokenId='" + longTokenId + '\'' +
                ", clientType='" + clientType + '\'' +
                ", createTime='" + createTime + '\'' +
                ", expireIn='" + expireIn + '\'' +
                '}';
    }
}
