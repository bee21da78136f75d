/*
 * Handles the reply to AuthTcpRequests.zhimaCertifyResult and posts exactly one
 * ZHIMA_CERTIFY_RESULT AuthResult per response or timeout. The payload is a ZhimaAuthResult parsed
 * from the response data, or null when the data object is missing or the request timed out.
 * Subscribers therefore see the same action in every case and must check the payload.
 */
package com.netease.cc.auth;

import com.netease.cc.auth.config.AuthResult;
import com.netease.cc.auth.model.ZhimaAuthResult;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.JsonModel;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public final class ZhimaCertifyResultHandler extends TcpResponseHandler {

    @Override
    public final void onResponse(String tag, short sid, short cid, JsonData data) {
        JSONObject jsonObject = data.optData();
        if (jsonObject != null) {
            CLog.i("TAG_REAL_NAME", "zhimaCertifyResult onResponse:" + jsonObject.toString());
            // The raw JSON is logged before parsing, so it stays visible even if the parsed model
            // lacks fields.
            ZhimaAuthResult result = JsonModel.parseObject(jsonObject, ZhimaAuthResult.class);
            EventBus.getDefault().post(new AuthResult(AuthResult.AUTH_ACTION_ZHIMA_CERTIFY_RESULT, result));
        } else {
            EventBus.getDefault().post(new AuthResult(AuthResult.AUTH_ACTION_ZHIMA_CERTIFY_RESULT, null));
        }
    }

    @Override
    public final void onTimeout(String tag, short sid, short cid) {
        EventBus.getDefault().post(new AuthResult(AuthResult.AUTH_ACTION_ZHIMA_CERTIFY_RESULT, null));
        CLog.w("TAG_REAL_NAME", "zhimaCertifyResult onTimeout");
    }
}
