/*
 * A plain accessor bean for the captcha pass result. fastjson reads and writes each field under
 * the JSON name given in its @JSONField, so renaming a Java field leaves the JSON keys unchanged.
 */
package com.evmeto.lib.geetest.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * The captcha dialog's result: geetest_challenge, geetest_seccode and geetest_validate.
 */
public class GeeTest3SecondValidateBean implements Serializable {
    /**
     * Editing one of these annotation names changes which JSON key fills this field and which key
     * it is written under.
     */
    @JSONField(name = "geetest_challenge")
    private String challenge;
    @JSONField(name = "geetest_seccode")
    private String seccode;
    @JSONField(name = "geetest_validate")
    private String validate;

    public String getChallenge() {
        return challenge;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public String getSeccode() {
        return seccode;
    }

    public void setSeccode(String seccode) {
        this.seccode = seccode;
    }

    public String getValidate() {
        return validate;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }
}
