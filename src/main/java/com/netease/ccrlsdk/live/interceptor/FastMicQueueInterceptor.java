/*
 * Requests the mic queue for the stored channel over TCP under a fixed tag that cancel reuses.
 * Result 0 proceeds, with proceed posted to the main thread through MainThreadHelper. A non-zero
 * result fails with the server's "reason", a null response with the request-error text, and a
 * timeout with the time-out text.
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

public final class FastMicQueueInterceptor implements OpenLiveInterceptor {

    @Override
    public final void intercept(final ChainCallback callback) {
        CLog.i("OpenLiveInterceptorChain", "FastMicQueueInterceptor fast become mic top");
        // Requests the mic queue for channelId, which holds the cid from the default room lookup.
        LiveRequestHelper.requestMicQueue("FastMicQueueInterceptor", LiveInfoManager.getInstance().channelId, new TcpResponseHandler() {
            @Override
            public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
                if (jsonData == null || jsonData.mJsonData == null) {
                    callback.fail(AppResHelper.getString(R.string.ccrlsdk_tips_err_request), true, true);
                    return;
                }

                CLog.i("OpenLiveInterceptorChain", "FastMicQueueInterceptor fastBecomeMicHeader->" + jsonData.mJsonData);
                // optInt gives 0 when "result" is missing, so such a response counts as success.
                int result = jsonData.mJsonData.optInt("result");
                if (result == 0) {
                    // Only the success path is moved to the main thread; the fail calls in this
                    // handler run on whatever thread delivers the TCP response.
                    MainThreadHelper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.proceed();
                        }
                    });
                } else {
                    // optString returns an empty string when "reason" is absent, so the failure
                    // text can be empty.
                    String message = jsonData.mJsonData.optString("reason");
                    callback.fail(message, true, true);
                }
            }

            @Override
            public void onTimeout(String tag, short sid, short cid) {
                super.onTimeout(tag, sid, cid);
                CLog.i("OpenLiveInterceptorChain", "FastMicQueueInterceptor time out");
                callback.fail(AppResHelper.getString(R.string.ccrlsdk_tips_time_out), true, true);
            }
        });
    }

    @Override
    public final void cancel() {
        // The tag must match the one passed to requestMicQueue.
        LiveRequestHelper.cancelRequest("FastMicQueueInterceptor");
    }
}
