/*
 * Holds a user's real-name verification record and converts it to and from JSON through Gson and
 * JsonModel, with the JSON keys set by the @SerializedName annotations. The private status field
 * is read by the is* checks. updateStatus may rewrite a success into AUTH_NEED_MORE_INFO, so
 * calling it first changes what those checks report afterwards. Serialize and parse failures are
 * logged and yield null rather than throwing.
 */
package com.netease.cc.auth.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.netease.cc.common.log.Log;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.text.StringUtil;

public class RealNameInfo extends JsonModel {
    public static final String TAG = "RealNameInfo";

    public static final int AUTH_NOT_ADULT = 0; // 未成年
    public static final int AUTH_IS_ADULT = 1; // 正常成年用户
    public static final int AUTH_VERIFYING = 1; //实名认证中
    public static final int AUTH_SUCCESS = 2;
    public static final int AUTH_FAILED = 3;
    public static final int AUTH_NOT_VERIFY = -1;
    public static final int AUTH_NEED_MORE_INFO = 4; //实名认证成功，但需要补充信息

    public static final String CERT_METHOD_ORIGIN = "origin";
    public static final String CERT_METHOD_ZHIMA = "zhima";

    @SerializedName("f_pic")
    public String frontpic; //身份证正面
    @SerializedName("b_pic")
    public String backpic; //身份证反面
    @SerializedName("h_pic")
    public String handpic;//手持身份证
    @SerializedName("real_name")
    public String realname; //真实姓名
    @SerializedName("apply_time")
    public String applytime; //申请实名认证时间
    /**
     * Starts as 1 (AUTH_IS_ADULT) for instances built by the constructor.
     */
    @SerializedName("is_adult")
    public int isAdult = 1;
    public int uid;
    /**
     * Holds the values listed here; it has no plain getter, so callers read it through
     * updateStatus or the is* methods.
     */
    private int status; //-1:未认证 1:认证中 2:认证成功 3:认证失败 4:需要补充信息
    @SerializedName("zhima_failed_count")
    public int zhimaFailedCount;
    @SerializedName("cert_method")
    public String certMethod;

    public String video;
    public String idcard;

    public String getApplyTime() {
        return applytime;
    }

    /**
     * Returns null both for a null info and when Gson throws, so a null result does not tell the
     * two cases apart.
     */
    public static String createJsonString(RealNameInfo info) {
        if(info == null) {
            return null;
        }

        try {
            return new Gson().toJson(info);
        }catch (Exception e) {
            Log.e(TAG, e, true);
        }
        return null;
    }

    public static RealNameInfo parseRealNameInfoFromJsonStr(String json) {
        try {
            return JsonModel.parseObject(json, RealNameInfo.class);
        }catch (Exception e) {
            Log.e(TAG, e, true);
        }

        return null;
    }

    /**
     * Downgrades AUTH_SUCCESS to AUTH_NEED_MORE_INFO when video is missing and the cert method is
     * not zhima; e.g. status 2 with video null and certMethod "origin" becomes 4 and stays 4. Any
     * other status is returned unchanged.
     */
    public int updateStatus() {
        if (status == AUTH_SUCCESS) {
            if (StringUtil.isNullOrEmpty(video) && !CERT_METHOD_ZHIMA.equals(certMethod)) {
                status = AUTH_NEED_MORE_INFO;
            }
        }
        return status;
    }

    public boolean isAuthFailed() {
        return AUTH_FAILED == status;
    }

    /**
     * True for every status other than 2, including AUTH_NEED_MORE_INFO after updateStatus has
     * downgraded a success.
     */
    public boolean isNotSuccessed() {
        return status != AUTH_SUCCESS;
    }

    public boolean isAuthNotInitialOrAuthFailed() {
        return AUTH_FAILED == status || AUTH_NOT_VERIFY == status;
    }

    public boolean isZhimaAuth() {
        return CERT_METHOD_ZHIMA.equals(certMethod);
    }

    @Override
    public String toString() {
        return "RealNameInfo{" +
                "frontpic='" + frontpic + '\'' +
                ", backpic='" + backpic + '\'' +
                ", handpic='" + handpic + '\'' +
                ", realname='" + realname + '\'' +
                ", applytime='" + applytime + '\'' +
                ", isAdult=" + isAdult +
                ", uid=" + uid +
                ", status=" + status +
                ", zhimaFailedCount=" + zhimaFailedCount +
                ", certMethod='" + certMethod + '\'' +
                ", video='" + video + '\'' +
                ", idcard='" + idcard + '\'' +
                '}';
    }
}
