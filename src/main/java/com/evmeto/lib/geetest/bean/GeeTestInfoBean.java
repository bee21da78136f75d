package com.evmeto.lib.geetest.bean;

import java.io.Serializable;

/**
 * The captcha's start data: challenge, gt and success.
 */
public class GeeTestInfoBean implements Serializable {
    public String challenge;
    public String gt;
    public String success;
}
