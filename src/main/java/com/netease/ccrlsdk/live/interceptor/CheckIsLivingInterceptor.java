/*
 * Asks the server whether a video stream is already live in the room and channel held in
 * LiveInfoManager, and proceeds only if isRoomOccupied finds the room free. A missing response
 * body fails with the same already-live message as an occupied room, and a timeout fails with the
 * timeout message. cancel() drops the pending request by its tag.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.controller.uinfo.UserInfoController;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.LiveRequestHelper;

import org.json.JSONObject;

/**
 * 检测是否有视频在直播
 */
public final class CheckIsLivingInterceptor implements OpenLiveInterceptor {

    @Override
    public final void intercept(final ChainCallback callback) {
        CLog.i("OpenLiveInterceptorChain", "CheckIsLivingInterceptor check is living?");
        LiveRequestHelper.queryRoomVideoState("CheckIsLivingInterceptor", LiveInfoManager.getInstance().roomId, LiveInfoManager.getInstance().channelId, new TcpResponseHandler() {
            @Override
            public final void onResponse(String cmd, short sid, short cid, JsonData jsonData) {
                // Both a null response and an occupied room fall through to the same fail() below.
                if (jsonData != null && jsonData.mJsonData != null) {
                    CLog.i("OpenLiveInterceptorChain", "CheckIsLivingInterceptor queryRoomVideoState-->" + jsonData.mJsonData);
                    if (!isRoomOccupied(jsonData.mJsonData)) {
                        callback.proceed();
                        return;
                    }
                }
                callback.fail(AppResHelper.getString(R.string.ccrlsdk_tips_parameter_config_is_live), true, true);
            }

            @Override
            public final void onTimeout(String cmd, short sid, short cid) {
                super.onTimeout(cmd, sid, cid);
                CLog.i("OpenLiveInterceptorChain", "CheckIsLivingInterceptor queryRoomVideoState time out");
                callback.fail(AppResHelper.getString(R.string.ccrlsdk_tips_time_out), true, true);
            }
        });
    }

    @Override
    public final void cancel() {
        LiveRequestHelper.cancelRequest("CheckIsLivingInterceptor");
    }

    /**
     * A room counts as occupied only when result is 0, mobileurl is set and the live ccid differs
     * from the user's. A missing result (-1), any other result and parse errors all count as free.
     * For example, ccid 1001 with own ccid "1001" is free.
     */
    static boolean isRoomOccupied(JSONObject jsonData) {
        try {
            int result = jsonData.optInt("result", -1);
            if (result == 0) {
                //如果当前直播的用户ccid和自己ccid一样，可能刚开始用户没有断开流，此时应该允许开播，返回false,
                //否则该发生冲突了，返回true
                int ccid = jsonData.optInt("ccid", -1);
                // Example: result 0, a non-empty mobileurl, ccid 2002 and own ccid "1001" returns
                // true, so the start fails. An empty mobileurl returns false whatever the ccid is.
                return StringUtil.isValid(jsonData.optString("mobileurl")) && (ccid != StringUtil.parseIntOrZero(UserInfoController.getInstance().ccid));
            }
        } catch (Exception e) {
            CLog.e("OpenLiveInterceptorChain", "enter room response parse exception-->" + jsonData);
            return false;
        }
        return false;
    }
}
