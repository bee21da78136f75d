/*
 * Parses the verification-code response into a VerifyCodeInfo and posts it as an
 * AUTH_ACTION_VERIFY_CODE AuthResult. A timeout posts the same action with a null payload, so each
 * response or timeout yields one event.
 */
package com.netease.cc.auth;

import com.netease.cc.auth.config.AuthResult;
import com.netease.cc.auth.model.VerifyCodeInfo;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.JsonModel;

import org.greenrobot.eventbus.EventBus;

public final class VerifyCodeHandler extends TcpResponseHandler {

    @Override
    public final void onResponse(String tag, short sid, short cid, JsonData data) {
        VerifyCodeInfo info = JsonModel.parseObject(data.optData(), VerifyCodeInfo.class);
        // Posted before the null check, so a null info reaches subscribers, just as on a timeout.
        EventBus.getDefault().post(new AuthResult(AuthResult.AUTH_ACTION_VERIFY_CODE, info));
        if (info != null) {
            CLog.i("TAG_REAL_NAME", "verifyCodeInfo onResponse:" + info.toString());
        }
    }

    @Override
    public final void onTimeout(String tag, short sid, short cid) {
        EventBus.getDefault().post(new AuthResult(AuthResult.AUTH_ACTION_VERIFY_CODE, null));
        CLog.w("TAG_REAL_NAME", "verifyCodeInfo onTimeout");
    }
}
