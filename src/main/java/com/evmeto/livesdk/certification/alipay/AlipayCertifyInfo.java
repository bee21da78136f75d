/*
 * Data object holding the Alipay certification URL, filled from the JSON key certifyUrl by
 * fastjson.
 */
package com.evmeto.livesdk.certification.alipay;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * @Description: 支付宝实名认证信息
 */
public class AlipayCertifyInfo {

    @JSONField(name = "certifyUrl")
    public String certifyUrl;    // 跳转支付宝实名认证的URL

    @Override
    public String toString() {
        // Prints only the one field, which is enough to log what the server sent.
        return "AlipayCertifyInfo{" +
                "certifyUrl='" + certifyUrl + '\'' +
                '}';
    }
}
