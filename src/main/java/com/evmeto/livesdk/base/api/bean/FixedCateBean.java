/*
 * Carries a category choice as an app id plus up to three category ids, mapped from JSON through
 * JSONField names; the Java field appid binds to the key "appId".
 */
package com.evmeto.livesdk.base.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class FixedCateBean implements Serializable {
    /**
     * 设置分类必填
     */
    @JSONField(name = "appId")
    public String appid;
    /**
     * 分类三使用，必须带对应的分类二，分类一
     */
    @JSONField(name = "cid1")
    public String cid1;

    /**
     * 分类二使用
     */
    @JSONField(name = "cid2")
    public String cid2;
    /**
     * 分类三使用
     */
    @JSONField(name = "cid3")
    public String cid3;

    @Override
    public String toString() {
        // Prints all four fields, showing null for any that were not set.
        return "FixedCateBean{" +
                "appid='" + appid + '\'' +
                ", cid1='" + cid1 + '\'' +
                ", cid2='" + cid2 + '\'' +
                ", cid3='" + cid3 + '\'' +
                '}';
    }
}
