/*
 * Queries the channel's mode over TCP for the channel id held in LiveInfoManager and proceeds at
 * once when the mode is 3. Any other mode triggers a second request that switches the channel to
 * mic speech, and the chain proceeds only if that request succeeds. Both requests share one tag,
 * so cancel() drops whichever one is pending. A null response, a non-zero result or a timeout ends
 * the chain with fail(), called straight from the handler, while every proceed() is posted to the
 * main thread.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.thread.MainThreadHelper;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.LiveRequestHelper;

import org.json.JSONObject;

/**
 * 检测频道模式
 */
public final class CheckChannelModeInterceptor implements OpenLiveInterceptor {

    /**
     * Mode 3 is the default, kept when the response has no modeMap or no entry for the current
     * channel id.
     */
    int channelMode = 3;

    @Override
    public final void intercept(final ChainCallback callback) {
        CLog.i("OpenLiveInterceptorChain", "CheckChannelModeInterceptor check channel mode");
        // This tag string is the one cancel() passes to cancelRequest. The two must stay
        // identical, or a chain reset leaves the request running.
        LiveRequestHelper.queryChannelMode("CheckChannelModeInterce", LiveInfoManager.getInstance().channelId, new TcpResponseHandler() {
            @Override
            public final void onResponse(String cmd, short sid, short cid, JsonData jsonData) {
                if (jsonData == null || jsonData.mJsonData == null) {
                    callback.fail(AppResHelper.getString(R.string.ccrlsdk_tips_err_request), true, true);
                } else {
                    CLog.i("OpenLiveInterceptorChain", "CheckChannelModeInterceptor getChannelVoiceMode->" + jsonData.mJsonData);
                    int result = jsonData.mJsonData.optInt("result");
                    // A non-zero result fails with the server's reason text rather than a fixed
                    // resource string.
                    if (result == 0) {
                        JSONObject modeMap = jsonData.mJsonData.optJSONObject("modeMap");
                        if (modeMap != null) {
                            // modeMap is keyed by the channel id as text. For example, channelId
                            // 2000 reads the key "2000".
                            channelMode = modeMap.optInt(String.valueOf(LiveInfoManager.getInstance().channelId), channelMode);
                        }
                        // Example: modeMap {"3001": 1} with channelId 3001 sets channelMode 1, so
                        // the second request runs. A map without that key keeps 3, and the chain
                        // proceeds with no second request.
                        if (channelMode == 3) {
                            MainThreadHelper.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.proceed();
                                }
                            });
                        } else {
                            // Uses the same tag as the first query, so a reset during this second
                            // request cancels it too.
                            LiveRequestHelper.queryChannelModeToMicSpeech("CheckChannelModeInterce", LiveInfoManager.getInstance().channelId, new TcpResponseHandler() {
                                @Override
                                public void onResponse(String cmd, short sid, short cid, JsonData jsonData) {
                                    if (jsonData == null || jsonData.mJsonData == null) {
                                        callback.fail(AppResHelper.getString(R.string.ccrlsdk_tips_err_request), true, true);
                                    } else {
                                        CLog.i("OpenLiveInterceptorChain", "checkChannelModeToMicSpeech onResponse jsonData =%s", jsonData.mJsonData);
                                        int result = jsonData.mJsonData.optInt("result");
                                        // Only result 0 from the switch request lets the chain
                                        // continue; any other value fails with the server's
                                        // reason.
                                        if (result == 0) {//成功
                                            MainThreadHelper.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.proceed();
                                                }
                                            });
                                        } else {
                                            String reason = jsonData.mJsonData.optString("reason");
                                            callback.fail(reason, true, true);
                                        }
                                    }
                                }

                                @Override
                                public void onTimeout(String cmd, short sid, short cid) {
                                    super.onTimeout(cmd, sid, cid);
                                    CLog.i("OpenLiveInterceptorChain", "checkChannelModeToMicSpeech time out");
                                    callback.fail(AppResHelper.getString(R.string.ccrlsdk_tips_time_out), true, true);
                                }
                            });
                        }
                    } else {
                        String reason = jsonData.mJsonData.optString("reason");
                        callback.fail(reason, true, true);
                    }
                }
            }

            // A timeout on the first query fails with the same message as a timeout on the second.
            @Override
            public final void onTimeout(String cmd, short sid, short cid) {
                super.onTimeout(cmd, sid, cid);
                CLog.i("OpenLiveInterceptorChain", "CheckChannelModeInterceptor time out");
                callback.fail(AppResHelper.getString(R.string.ccrlsdk_tips_time_out), true, true);
            }
        });
    }

    @Override
    public final void cancel() {
        LiveRequestHelper.cancelRequest("CheckChannelModeInterce");
    }
}
