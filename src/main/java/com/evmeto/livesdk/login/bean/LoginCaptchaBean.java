/*
 * Carries the tips text that fastjson reads from a login captcha response.
 */
package com.evmeto.livesdk.login.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class LoginCaptchaBean implements Serializable {

    @JSONField(name = "tips")
    public String tips;
}
