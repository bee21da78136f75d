/*
 * Carries a captcha check result: code data, token and captcha type. @JSONField without a name
 * keeps the snake_case field names as JSON keys. code_type starts as CODE_TYPE_GEE, so an absent
 * type means "1".
 */
package com.evmeto.livesdk.login.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.io.Serializable;

@JSONType
public class VerifyCheckBean implements Serializable {

    public static final String CODE_TYPE_NUM = "2";
    public static final String CODE_TYPE_GEE = "1";
    public static final String CODE_TYPE_9GRID = "3";

    /**
     * 格式为:{"geetest_challenge":"xxxx", "geetest_validate":"xxxx", "geetest_seccode":"xxxx"}
     */
    @JSONField
    public String code_data;

    /**
     * 验证token
     */
    @JSONField
    public String code_token;

    /**
     * 验证类型
     *
     * @see #CODE_TYPE_NUM
     * @see #CODE_TYPE_9GRID
     * @see #CODE_TYPE_GEE
     */
    @JSONField
    public String code_type = CODE_TYPE_GEE;
}
