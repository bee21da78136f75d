/*
 * Groups a nickname with two token entries read from the JSON keys android and android_tool;
 * nickname has no JSONField and binds by its own name.
 */
package com.evmeto.livesdk.base.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class NewSsoTokenBean implements Serializable {
    public String nickname;

    @JSONField(name = "android")
    public SsoTokenBean android;

    @JSONField(name = "android_tool")
    public SsoTokenBean androidTool;
}
