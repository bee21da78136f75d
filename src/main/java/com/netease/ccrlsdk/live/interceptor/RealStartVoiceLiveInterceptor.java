/*
 * Final step of the voice flow. Only when LiveInfoManager is muted does it post LiveChainEvent 4
 * and succeed; otherwise it fails the chain with a wrong-flow message that is shown and reported.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.model.LiveChainEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * real start voice live
 */
public final class RealStartVoiceLiveInterceptor implements OpenLiveInterceptor {

    @Override
    public final void intercept(ChainCallback chain) {
        CLog.i("OpenLiveInterceptorChain", "RealStartVoiceLiveInterceptor real start voice live");
        if (LiveInfoManager.getInstance().muted) {
            EventBus.getDefault().post(new LiveChainEvent(4));
            chain.succeed();
        } else {
            chain.fail("开播参数错误:普通直播不能使用语音直播流程", true, true);
        }
    }

    @Override
    public final void cancel() {

    }
}
