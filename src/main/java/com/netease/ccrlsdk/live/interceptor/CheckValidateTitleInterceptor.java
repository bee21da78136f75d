/*
 * Sends the current live title to ApiRequests.searchWord and proceeds only when the JSON response
 * maps that title to true; any other response, or a request error, fails the chain.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.api.ApiRequests;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;

import org.json.JSONObject;

public final class CheckValidateTitleInterceptor implements OpenLiveInterceptor {

    @Override
    public final void intercept(final ChainCallback callback) {
        // 判断直播标题是否合法
        ApiRequests.searchWord(LiveInfoManager.getInstance().getLiveTitle(), new BaseHttpCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response, int errno) {
                CLog.i("OpenLiveInterceptorChain", "CheckValidateTitleInterceptor checkValidateTitle-->" + response);
                // The title is read again when the response arrives and used as the key: title
                // "abc" with {"abc":true} proceeds, while {"abc":false}, {} or a null response
                // fails, since optBoolean yields false for a missing key.
                if (response == null || !response.optBoolean(LiveInfoManager.getInstance().getLiveTitle())) {
                    callback.fail(AppResHelper.getString(R.string.ccrlsdk_title_un_validate), true, true);
                } else {
                    callback.proceed();
                }
            }

            @Override
            public void onError(Exception e, int errno) {
                CLog.i("OpenLiveInterceptorChain", "CheckValidateTitleInterceptor checkValidateTitle error-->" + e.toString());
                callback.fail(AppResHelper.getString(R.string.ccrlsdk_tips_err_net), true, true);
            }
        });
    }
    @Override
    public final void cancel() {

    }
}
