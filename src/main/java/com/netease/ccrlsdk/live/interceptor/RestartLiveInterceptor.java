/*
 * Ends the chain at once with succeed, sending no request or event, and has nothing to cancel.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;

/**
 * 重开直播，直接完成流程
 */
public final class RestartLiveInterceptor implements OpenLiveInterceptor {

    @Override
    public final void intercept(ChainCallback chain) {
        CLog.i("OpenLiveInterceptorChain", "RestartLiveInterceptor openLiveRealSuccess");
        chain.succeed();
    }

    @Override
    public final void cancel() {

    }
}
