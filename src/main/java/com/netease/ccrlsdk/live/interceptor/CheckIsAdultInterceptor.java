/*
 * Lets the voice chain continue only when RealNameAuth reports an adult, and otherwise fails with
 * the age-limit message.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.auth.RealNameAuth;
import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.ccrecordlivesdk.R;

/**
 * 检测是否成年
 */
public final class CheckIsAdultInterceptor implements OpenLiveInterceptor {

    @Override
    public final void intercept(ChainCallback callback) {
        CLog.i("OpenLiveInterceptorChain", "CheckIsAdultInterceptor check isAdult:" + RealNameAuth.isAdult());
        if (RealNameAuth.isAdult()) {
            callback.proceed();
        } else {
            callback.fail(AppResHelper.getString(R.string.ccrlsdk_tips_age_limit), true, true);
        }
    }

    /**
     * Nothing to cancel, because the check finishes inside intercept().
     */
    @Override
    public final void cancel() {

    }
}
