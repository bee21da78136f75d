/*
 * Parses the phone-binding response into a BindPhoneInfo and posts it as an AUTH_ACTION_BIND_PHONE
 * AuthResult. A timeout posts the same action with a null payload, so each response or timeout
 * yields one event.
 */
package com.netease.cc.auth;

import com.netease.cc.auth.config.AuthResult;
import com.netease.cc.auth.model.BindPhoneInfo;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.JsonModel;

import org.greenrobot.eventbus.EventBus;

public final class BindPhoneHandler extends TcpResponseHandler {

    @Override
    public final void onResponse(String tag, short sid, short cid, JsonData data) {
        BindPhoneInfo info = JsonModel.parseObject(data.optData(), BindPhoneInfo.class);
        // Posted before the null check, so a null info also reaches subscribers.
        EventBus.getDefault().post(new AuthResult(AuthResult.AUTH_ACTION_BIND_PHONE, info));
        if (info != null) {
            CLog.i("TAG_REAL_NAME", "bindPhone onResponse:" + info.toString());
        }
    }

    @Override
    public final void onTimeout(String tag, short sid, short cid) {
        EventBus.getDefault().post(new AuthResult(AuthResult.AUTH_ACTION_BIND_PHONE, null));
        CLog.w("TAG_REAL_NAME", "bindPhone onTimeout");
    }
}
