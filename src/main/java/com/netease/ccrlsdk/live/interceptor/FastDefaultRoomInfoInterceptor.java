package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.LiveRequestHelper;

import org.json.JSONObject;

/**
 * Fetches the default room for the game type and stores rid and cid in roomId and channelId,
 * which the enter-room and mic-queue requests read.
 */
public final class FastDefaultRoomInfoInterceptor implements OpenLiveInterceptor {
    private String tag = "FastDefaultRoomInfoInterceptor";

    @Override
    public final void intercept(final ChainCallback callback) {
        CLog.i("OpenLiveInterceptorChain", "FastDefaultRoomInfoInterceptor fast get default room");
        JsonData jsonData = JsonData.obtain();
        try {
            // gameType is sent as an integer. If the put throws, it is only logged
            // and the request goes out without it.
            jsonData.mJsonData.put("gametype", StringUtil.parseIntOrZero(LiveInfoManager.getInstance().gameType));
        } catch (Exception e) {
            CLog.w(tag, "intercept json error", e);
        }

        LiveRequestHelper.fetchDefaultRoomInfo(tag, jsonData, new TcpResponseHandler() {
            @Override
            public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
                // A null response or JSON fails the chain.
                if (jsonData == null || jsonData.mJsonData == null) {
                    callback.fail("房间初始化失败", true, true);
                    return;
                }

                CLog.i("OpenLiveInterceptorChain", "fetchDefaultRoomInfo-->" + jsonData.mJsonData);
                int result = jsonData.mJsonData.optInt("result");
                if (result == 0) {
                    JSONObject object = jsonData.mJsonData.optJSONObject("data");
                    // Likewise, result 0 without a "data" object fails the chain.
                    if (object != null) {
                        LiveInfoManager.getInstance().roomId = object.optInt("rid");
                        LiveInfoManager.getInstance().channelId = object.optInt("cid");
                        callback.proceed();
                    } else {
                        callback.fail("房间初始化失败", true, true);
                    }
                } else {
                    String message = jsonData.mJsonData.optString("reason");
                    // An empty reason is replaced by a fixed text for the listed codes. Any other
                    // code fails with the empty reason.
                    if (StringUtil.isEmpty(message)) {
                        if (result == 257) {
                            message = "请先进行实名认证";
                        } else if (result == 26) {
                            message = "房间初始化失败";
                        } else if (result == -1) {
                            message = "网络异常，请稍后重试";
                        } else if (result == 1) {
                            message = "频道不存在";
                        } else if (result == 1537) {
                            message = "您暂时无法开播，请联系客服";
                        }
                    }
                    callback.fail(message, true, true);
                }
            }

            @Override
            public void onTimeout(String tag, short sid, short cid) {
                super.onTimeout(tag, sid, cid);
                CLog.i("OpenLiveInterceptorChain", "FastDefaultRoomInfoInterceptor fetchDefaultRoomInfo time out");
                callback.fail(AppResHelper.getString(R.string.ccrlsdk_tips_time_out), true, true);
            }
        });
    }

    @Override
    public final void cancel() {
        // Cancels by the same tag field used in fetchDefaultRoomInfo.
        LiveRequestHelper.cancelRequest(tag);
    }
}
