/*
 * Fails the chain with the network-reconnect text and flags true, true when NetWorkUtil reports no
 * available network for the application, and proceeds otherwise.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.network.NetWorkUtil;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.ccrecordlivesdk.R;

public final class CheckNetworkInterceptor implements OpenLiveInterceptor {

    @Override
    public final void intercept(ChainCallback callback) {
        // Availability is queried separately for the log and for the branch, so the two can
        // disagree if the network changes in between.
        CLog.i("OpenLiveInterceptorChain", "CheckNetworkInterceptor check network:" + NetWorkUtil.isNetworkAvailable(AppContextHolder.getApplication()));
        //判断网路连接
        if (!NetWorkUtil.isNetworkAvailable(AppContextHolder.getApplication())) {
            callback.fail(AppResHelper.getString(R.string.ccrlsdk_text_network_reconnect), true, true);
        } else {
            callback.proceed();
        }
    }

    @Override
    public final void cancel() {

    }
}
