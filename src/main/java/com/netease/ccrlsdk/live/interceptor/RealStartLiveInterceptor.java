/*
 * Final step for ordinary live: it posts a LiveChainEvent with id 1 on EventBus and at once
 * reports the chain as succeeded. It holds nothing to cancel.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.model.LiveChainEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * real start live
 */
public final class RealStartLiveInterceptor implements OpenLiveInterceptor {

    @Override
    public final void intercept(ChainCallback chain) {
        CLog.i("OpenLiveInterceptorChain", "RealStartLiveInterceptor real start live");
        EventBus.getDefault().post(new LiveChainEvent(1));
        chain.succeed();
    }

    @Override
    public final void cancel() {

    }
}
