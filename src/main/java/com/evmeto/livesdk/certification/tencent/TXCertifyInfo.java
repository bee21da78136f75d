/*
 * Carries the parameters returned by the resource side for starting face verification. fastjson
 * fills each field from the JSON key given in its annotation. TencentCertifySDKProxy copies every
 * field into the face SDK's input data.
 */
package com.evmeto.livesdk.certification.tencent;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * @Description: 资源方返回的接口数据，用于唤起腾讯人脸认证
 */
public class TXCertifyInfo implements Serializable {

    @JSONField(name = "userid")
    public String userid;   // 用户id

    /**
     * Passed through unchanged as the nonce argument of the SDK input.
     */
    @JSONField(name = "nonce")
    public String nonce;

    @JSONField(name = "sign")
    public String sign;     // 签名

    @JSONField(name = "appid")
    public String appid;    // 应用id

    @JSONField(name = "orderNo")
    public String orderNo;  // 本次核身流程的订单号

    @JSONField(name = "apiVersion")
    public String apiVersion;   // 本次核身流程使用的api版本号

    /**
     * Passed as the last argument of the SDK input.
     */
    @JSONField(name = "license")
    public String license;

    /**
     * Passed as the first argument of the SDK input.
     */
    @JSONField(name = "faceId")
    public String faceId;

    /**
     * "0" selects action mode, "1" selects number mode, and any other value, including null,
     * selects reflection mode.
     */
    @JSONField(name = "liveCheckWay")
    public String liveCheckWay; // 人脸活体采集方式

    /**
     * Prints all nine fields, including sign and license, as plain text.
     */
    @Override
    public String toString() {
        return "TXCertifyInfo{" +
                "userid='" + userid + '\'' +
                ", nonce='" + nonce + '\'' +
                ", sign='" + sign + '\'' +
                ", appid='" + appid + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", apiVersion='" + apiVersion + '\'' +
                ", license='" + license + '\'' +
                ", faceId='" + faceId + '\'' +
                ", liveCheckWay='" + liveCheckWay + '\'' +
                '}';
    }
}
