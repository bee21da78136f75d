/*
 * Holds the server reply after account details are submitted for verification: a code, the
 * verification type, contact details, geetest data, a foreign-number flag and a security quiz. The
 * TYPE_ string constants give the values that validateType carries.
 */
package com.evmeto.livesdk.login.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.evmeto.lib.geetest.bean.ConsumeVerifyInfoBean;

import java.io.Serializable;

/**
 * 账号核实--输入账号信息，下一步之后返回的结果
 */
public class AccountVerifyResultBean implements Serializable {
    public static String TYPE_GEETEST = "1";
    public static String TYPE_SEND_MSG = "3";
    public static String TYPE_MSG_CODE = "2";
    public static String TYPE_NONE = "4";
    public static String TYPE_FOREIGN = "1";

    @JSONField(name = "code")
    public String code;
    /**验证方式,1：极验验证；2：验证码；3：短信验证*/
    @JSONField(name = "validate_type")
    public String validateType;
    @JSONField(name = "phone")
    public String phone;
    public String email;

    /**极验需要的字段*/
    @JSONField(name = "validate_str")
    public ConsumeVerifyInfoBean validateStr;

    @JSONField(name = "is_foreign")
    public String isForeign;// 0：非 1：是

    @JSONField(name = "douyu_phone")
    public String douyuPhone;//手机号


    @JSONField(name = "security_quiz")
    public String securityQuizStr;
    /**
     * fastjson neither reads nor writes this field, so it stays null after parsing; only
     * securityQuizStr receives the quiz text from JSON.
     */
    @JSONField(deserialize = false,serialize = false)
    public OffsideLoginBean.Quiz securityQuiz;
}
