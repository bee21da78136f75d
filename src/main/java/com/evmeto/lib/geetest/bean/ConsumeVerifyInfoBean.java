/*
 * Holds the three captcha start values as plain strings with getters and setters. There are no
 * checks, and any field stays null until it is set.
 */
package com.evmeto.lib.geetest.bean;

import java.io.Serializable;

/**
 * Captcha start data that comes with a payment or account check.
 */
public class ConsumeVerifyInfoBean implements Serializable {
    /**
     * success is kept as text and is never read as a flag by this class.
     */
    private String challenge;
    private String gt;
    private String success;

    public String getChallenge() {
        return challenge;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public String getGt() {
        return gt;
    }

    public void setGt(String gt) {
        this.gt = gt;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }
}
