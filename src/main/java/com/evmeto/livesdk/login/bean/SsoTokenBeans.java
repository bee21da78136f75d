/*
 * Holds an SSO login response: two SsoTokenBean objects keyed by client type, plus nickname and
 * isAutoReg. Both token fields start null, so a key missing from the JSON leaves its field null,
 * and toString then prints null for it; callers must null-check liveToken in particular.
 */
package com.evmeto.livesdk.login.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.evmeto.livesdk.base.api.bean.SsoTokenBean;

import java.io.Serializable;

/**
 * Sso 客户端登录
 * <p>
 * eg:
 * // android_tool客户端登录才会返回这个参数
 * "android_tool": {
 * "uid":"111","authcode":"xxx"
 * },
 * "isAutoReg":"1","nickname":"test"
 */
public class SsoTokenBeans implements Serializable {
    @JSONField(name = "android")
    public SsoTokenBean clientToken = null;
    @JSONField(name = "android_tool")
    public SsoTokenBean liveToken = null;// android_tool客户端登录 有;android 客户端登录不返回这个字段;

    @JSONField(name = "nickname")
    public String nickname;//存储账号昵称
    @JSONField(name = "isAutoReg")
    public String isAutoReg;//首次登陆免密注册的用户需要弹窗展示账号信息,后续直接登录

    @Override
    public String toString() {
        return "SsoTokenBeans{" +
                "clientToken=" + clientToken +
                ", liveToken=" + liveToken +
                ", nickname='" + nickname + '\'' +
                ", isAutoReg='" + isAutoReg + '\'' +
                '}';
    }
}
