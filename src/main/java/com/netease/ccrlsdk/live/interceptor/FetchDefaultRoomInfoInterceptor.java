/*
 * Asks the server for the account's default voice room and, when the parsed info allows going
 * live, stores its room and channel ids in the shared LiveInfoManager and advances the chain. Any
 * other response fails the chain, and so does a timeout. The request and cancel() share one tag,
 * so cancel() can drop the pending request.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.LiveRequestHelper;
import com.netease.ccrlsdk.live.model.FastLiveInfo;

import org.json.JSONObject;

/**
 * fetch default room info
 */
public final class FetchDefaultRoomInfoInterceptor implements OpenLiveInterceptor {

    /**
     * This tag goes to both the request and LiveRequestHelper.cancel. The two calls must keep
     * using the same value for cancel to reach the request.
     */
    private String tag = "FetchVoiceRoomInfoInterceptor";

    @Override
    public final void intercept(final ChainCallback chain) {
        CLog.i("OpenLiveInterceptorChain", "FetchVoiceRoomInfoInterceptor get default room");
        LiveRequestHelper.fetchDefaultVoiceRoomInfo(tag, new TcpResponseHandler() {
            @Override
            public final void onResponse(String tag, short sid, short cid, JsonData mJsonData) {
                // reason stays empty unless the server reports a non-zero result. A null response,
                // a missing data object or a refused canOpenLive therefore all fail the chain with
                // an empty reason.
                String reason = "";
                boolean success = false;
                if (mJsonData != null && mJsonData.mJsonData != null) {
                    CLog.i("OpenLiveInterceptorChain", "fetchDefaultVoiceRoomInfo-->" + mJsonData.mJsonData);
                    int result = mJsonData.mJsonData.optInt("result");
                    if (0 == result) {
                        JSONObject json = mJsonData.mJsonData.optJSONObject("data");
                        if (json != null) {
                            FastLiveInfo info = JsonModel.parseObject(json, FastLiveInfo.class);
                            // The roomId and channelId written here are the values
                            // StartServiceInterceptor and ReqStartVoiceLiveInterceptor later read
                            // from the same LiveInfoManager instance.
                            if (info.canOpenLive()) {
                                LiveInfoManager.getInstance().roomId = info.defaultChannelInfo.rid;
                                LiveInfoManager.getInstance().channelId = info.defaultChannelInfo.cid;
                                success = true;
                            } else {
                                success = false;
                            }
                        }
                    } else {
                        reason = mJsonData.mJsonData.optString("reason");
                        // The server's own reason wins, and the fixed messages below are used only
                        // when it is empty. An unlisted code such as 2 leaves the reason empty.
                        if (StringUtil.isEmpty(reason)) {
                            switch (result) {
                                case -1:
                                    reason = "网络异常，请稍后重试";
                                    break;
                                case 1:
                                    reason = "频道不存在";
                                    break;
                                case 26:
                                    reason = "房间初始化失败";
                                    break;
                                case 0x0101:
                                    reason = "请先进行实名认证";
                                    break;
                                case 0x0601:
                                    reason = "您暂时无法开播，请联系客服";
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                }
                if (success) {
                    chain.proceed();
                } else {
                    // Both flags are true, which the other steps also pass for their failures: the
                    // failure is shown to the user and reported.
                    chain.fail(reason, true ,true);
                }
            }

            @Override
            public final void onTimeout(String tag, short sid, short cid) {
                super.onTimeout(tag, sid, cid);
                CLog.i("OpenLiveInterceptorChain", "FastDefaultRoomInfoInterceptor fetchDefaultRoomInfo time out");
                // A timeout fails with a resource string instead of a server reason, using the
                // same flags as a response failure.
                chain.fail(AppResHelper.getString(R.string.ccrlsdk_tips_time_out), true,true);
            }
        });
    }

    @Override
    public final void cancel() {
        // Cancels by the same tag the request was sent with.
        LiveRequestHelper.cancel(tag);
    }
}
