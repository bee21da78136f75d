/*
 * Reports the wallet real-name sync outcome as an AuthResult with no payload. It posts
 * SYNC_WALLET_SUCCESS when the response's success check passes, and SYNC_WALLET_FAIL when that
 * check fails or the request times out. Each response or timeout posts exactly one event.
 */
package com.netease.cc.auth;

import com.netease.cc.auth.config.AuthResult;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import org.greenrobot.eventbus.EventBus;

public final class SyncWalletRealNameHandler extends TcpResponseHandler {

    @Override
    public final void onResponse(String tag, short sid, short cid, JsonData data) {
        if (data.success()) {
            EventBus.getDefault().post(new AuthResult(AuthResult.AUTH_ACTION_SYNC_WALLET_SUCCESS, null));
            CLog.i("TAG_REAL_NAME", "syncWalletRealNameInfo onResponse");
        } else {
            // A failed response and a timeout share the fail action, so subscribers cannot tell
            // the two apart.
            EventBus.getDefault().post(new AuthResult(AuthResult.AUTH_ACTION_SYNC_WALLET_FAIL, null));
            CLog.i("TAG_REAL_NAME", "syncWalletRealNameInfo onResponse not successfully");
        }
    }

    @Override
    public final void onTimeout(String tag, short sid, short cid) {
        EventBus.getDefault().post(new AuthResult(AuthResult.AUTH_ACTION_SYNC_WALLET_FAIL, null));
        CLog.w("TAG_REAL_NAME", "syncWalletRealNameInfo onTimeout");
    }
}
