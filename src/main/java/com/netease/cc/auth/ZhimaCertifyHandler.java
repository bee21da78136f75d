/*
 * Handles the reply to AuthTcpRequests.zhimaCertify. A successful response is parsed into a
 * ZhimaVerifyInfo and posted as ZHIMA_CERTIFY_SUCCESS; otherwise ZHIMA_CERTIFY_FAIL is posted with
 * a String reason. The reason depends on the path: the response's "reason" field, null when there
 * is no JSON body, or a localized message on timeout.
 */
package com.netease.cc.auth;

import com.netease.cc.auth.config.AuthResult;
import com.netease.cc.auth.model.ZhimaVerifyInfo;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.ccrecordlivesdk.R;

import org.greenrobot.eventbus.EventBus;

public final class ZhimaCertifyHandler extends TcpResponseHandler {

    @Override
    public final void onResponse(String tag, short sid, short cid, JsonData data) {
        if (data.success()) {
            //成功
            ZhimaVerifyInfo info = JsonModel.parseObject(data.optData(), ZhimaVerifyInfo.class);
            if (info != null) {
                CLog.i("TAG_REAL_NAME", "zhimaCertify onResponse successfully:" + info.toString());
            }
            // Success is posted even if parsing produced null, so subscribers must handle a null
            // info.
            EventBus.getDefault().post(new AuthResult(AuthResult.AUTH_ACTION_ZHIMA_CERTIFY_SUCCESS, info));
        } else {
            //失败
            String reason = data.mJsonData == null ? null : data.mJsonData.optString("reason");
            CLog.i("TAG_REAL_NAME", "zhimaCertify onResponse not successfully:" + reason);
            EventBus.getDefault().post(new AuthResult(AuthResult.AUTH_ACTION_ZHIMA_CERTIFY_FAIL, reason));
        }
    }

    @Override
    public final void onTimeout(String tag, short sid, short cid) {
        // On timeout the reason comes from a string resource, so this fail event always carries
        // displayable text.
        EventBus.getDefault().post(new AuthResult(AuthResult.AUTH_ACTION_ZHIMA_CERTIFY_FAIL, AppResHelper.getString(R.string.ccrlsdk_text_zhima_auth_timeout)));
        CLog.w("TAG_REAL_NAME", "zhimaCertify onTimeout");
    }
}
