/*
 * Ends the chain with an unsupported-device message below API 21 (Android 5.0) and proceeds
 * otherwise.
 */
package com.netease.ccrlsdk.live.interceptor;

import android.os.Build;

import com.netease.cc.utils.res.AppResHelper;
import com.netease.ccrecordlivesdk.R;

/**
 * 检测适配
 */
public final class CheckAndroidVersionInterceptor implements OpenLiveInterceptor {

    @Override
    public final void intercept(ChainCallback callback) {
        // API 21 is the level that added MediaProjectionManager, which the screen chain's capture
        // step uses later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            callback.proceed();
        } else {
            callback.fail(AppResHelper.getString(R.string.ccrlsdk_tip_screen_live_sdk_un_support), true, true);
        }
    }

    @Override
    public final void cancel() {

    }
}
