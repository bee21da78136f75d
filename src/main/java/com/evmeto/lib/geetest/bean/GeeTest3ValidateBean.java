package com.evmeto.lib.geetest.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Answer of getGeeTestValidate: "success" 1 means a captcha is needed, with its start data as
 * JSON text in "validate_str" ({challenge, gt, success}); "passcode_success" 1 means it is passed
 * without one.
 */
public class GeeTest3ValidateBean implements Serializable {
    @JSONField(name = "success")
    private String success;
    @JSONField(name = "passcode_success")
    private String passcodeSuccess;
    @JSONField(name = "validate_str")
    private String validateStr;

    public boolean isSuccess() {
        return "1".equals(success);
    }

    public boolean isPasscodeSuccess() {
        return "1".equals(passcodeSuccess);
    }

    public String getValidateStr() {
        return validateStr;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setPasscodeSuccess(String passcodeSuccess) {
        this.passcodeSuccess = passcodeSuccess;
    }

    public void setValidateStr(String validateStr) {
        this.validateStr = validateStr;
    }
}
