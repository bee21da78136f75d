/*
 * Carries a verification-code response and turns its rcode and countdown into either a toast
 * message or a decision to refresh the layout.
 */
package com.netease.cc.auth.model;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.common.ui.TimeFormatUtils;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.ccrecordlivesdk.R;

import java.io.Serializable;

public class VerifyCodeInfo implements Serializable {
    @SerializedName("get_by_phone")
    public int getByPhone;

    public int rcode;

    @SerializedName("last_get_time")
    public int countDown = 60;

    @SerializedName("sms_phone")
    public String smsPhone;

    @SerializedName("sms_word")
    public String smsWord;

    public boolean needShowMessage() {
        return getByPhone == 1;
    }

    /**
     * When rcode is 8 the countdown text is used, switching to the minute-formatted variant if
     * getByPhone is 1; any other rcode shows the sent-success text.
     */
    public void showCountDownTips() {
        String msg;
        if (rcode == 8) {
            msg = AppResHelper.getString(R.string.ccrlsdk_login_sms_login_deadline_tips, countDown);
            if (needShowMessage()) {
                msg = AppResHelper.getString(R.string.ccrlsdk_login_sms_login_deadline_minute_tips, TimeFormatUtils.formatTime(countDown));
            }
        } else {
            msg = AppResHelper.getString(R.string.ccrlsdk_login_sms_code_send_success, new Object[0]);
        }
        ToastUtil.showToast(AppContextHolder.getApplication(), msg, 0);
    }

    /**
     * True only for rcode 0, 7 or 8.
     */
    public boolean needUpdateLayout() {
        if (rcode == 0 || rcode == 7 || rcode == 8) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "VerifyCodeInfo{getByPhone=" + this.getByPhone + ", rcode=" + this.rcode + ", countDown=" + this.countDown + ", smsPhone='" + this.smsPhone + '\'' + ", smsWord='" + this.smsWord + '\'' + '}';
    }
}
