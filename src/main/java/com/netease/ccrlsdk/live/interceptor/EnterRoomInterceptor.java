/*
 * Sends an enter-room request over TCP for the stored room and channel, under a tag that cancel
 * reuses to drop it. On result 0 it copies role_in_current_subcid and role_in_rootcid into
 * LiveInfoManager, posts EnterRoomEvent(1) and proceeds. A non-zero result, a null response or a
 * timeout posts EnterRoomEvent(2) and fails the chain.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.LiveRequestHelper;
import com.netease.ccrlsdk.live.model.EnterRoomEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Sends roomId and channelId, which FastDefaultRoomInfoInterceptor fills from rid and cid.
 * That interceptor has to have succeeded first for them to hold room values.
 */
public final class EnterRoomInterceptor implements OpenLiveInterceptor {

    @Override
    public final void intercept(final ChainCallback callback) {
        CLog.i("OpenLiveInterceptorChain", "EnterRoomInterceptor enterRoom");
        LiveRequestHelper.enterRoom("EnterRoomInterceptor", LiveInfoManager.getInstance().roomId, LiveInfoManager.getInstance().channelId,
            new TcpResponseHandler() {
            @Override
            public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
                // This default text is kept only when the response or its JSON is null; a non-zero
                // result replaces it with "reason", which optString turns into an empty string
                // when the key is absent.
                String message = "请求进房间失败";
                if (jsonData != null && jsonData.mJsonData != null) {
                    CLog.i("OpenLiveInterceptorChain", "enterRoom-->" + jsonData.mJsonData);
                    // Only result 0 counts as success, and optInt returns 0 for a missing "result"
                    // key, so a response without it also takes this path.
                    if (jsonData.mJsonData.optInt("result") == 0) {
                        String roleInCurrentSubcid = jsonData.mJsonData.optString("role_in_current_subcid");
                        String roleInRootcid = jsonData.mJsonData.optString("role_in_rootcid");
                        // Each stored role is overwritten only when its field is valid.
                        // Otherwise the previous value stays.
                        if (StringUtil.isValid(roleInCurrentSubcid)) {
                            LiveInfoManager.getInstance().roleInCurrentSubcid = StringUtil.parseIntOrZero(roleInCurrentSubcid);
                        }
                        if (StringUtil.isValid(roleInRootcid)) {
                            LiveInfoManager.getInstance().roleInRootcid = StringUtil.parseIntOrZero(roleInRootcid);
                        }
                        EventBus.getDefault().post(new EnterRoomEvent(1));
                        callback.proceed();
                        return;
                    }
                    message = jsonData.mJsonData.optString("reason");
                }
                // Reached for a null response and for any non-zero result; both post the failure
                // event before failing.
                EventBus.getDefault().post(new EnterRoomEvent(2));
                callback.fail(message, true, true);
            }

            @Override
            public void onTimeout(String tag, short sid, short cid) {
                // The base handler's timeout runs first, then the failure event and the time-out
                // text.
                super.onTimeout(tag, sid, cid);
                CLog.i("OpenLiveInterceptorChain", "EnterRoomInterceptor enterRoom time out");
                EventBus.getDefault().post(new EnterRoomEvent(2));
                callback.fail(AppResHelper.getString(R.string.ccrlsdk_tips_time_out), true, true);
            }
        });
    }

    @Override
    public final void cancel() {
        CLog.i("OpenLiveInterceptorChain", "EnterRoomInterceptor remove");
        // Cancels by the tag given to enterRoom, so the two strings must stay equal.
        LiveRequestHelper.cancelRequest("EnterRoomInterceptor");
    }
}
