/*
 * Checks the write-settings permission through PermissionUtil and proceeds when it is already
 * held. Otherwise it requests the permission from the top activity and waits. A granted result
 * proceeds, while a denied result or a cancelled request both fail with the same
 * overlay-permission message.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;
import com.netease.cc.permission.PermissionActivity;
import com.netease.cc.permission.PermissionUtil;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.ccrecordlivesdk.R;

/**
 * 检测权限
 */
public final class CheckPermissionInterceptor implements OpenLiveInterceptor {

    @Override
    public final void intercept(final ChainCallback callback) {
        boolean hasWriteSettingPermission = PermissionUtil.hasWriteSettingPermission(AppContextHolder.getApplication());
        if (!hasWriteSettingPermission) {
            CLog.i("OpenLiveInterceptorChain", "CheckPermissionInterceptor 没有权限，检查悬浮窗权限");
            // The chain pauses here until one of the two callbacks below runs. The request is made
            // from whichever activity is on top at this moment.
            PermissionUtil.requestWriteSettingPermission(AppContextHolder.getTopActivity()
                    , AppResHelper.getString(R.string.ccrlsdk_toast_permission_float_window_setting_in_app)
                    , AppResHelper.getString(R.string.ccrlsdk_text_permssion_known)
                    , new PermissionActivity.ResultCallback() {
                        @Override
                        public final void onResult(Boolean granted) {
                            CLog.i("OpenLiveInterceptorChain", "CheckPermissionInterceptor onRequestPermissionsResult:" + String.valueOf(granted));
                            if (granted) {
                                callback.proceed();
                            } else {
                                // Denial and cancellation report the same text, so the listener
                                // cannot tell them apart by the message.
                                callback.fail("没有悬浮窗权限", false, true);
                            }
                        }
                    }, new PermissionActivity.Task() {
                        @Override
                        public final void onCancel() {
                            CLog.i("OpenLiveInterceptorChain", "CheckPermissionInterceptor onCancel");
                            callback.fail("没有悬浮窗权限", false, true);
                        }
                    });
        } else {
            CLog.i("OpenLiveInterceptorChain", "CheckPermissionInterceptor 有悬浮窗权限，检查麦克风");
            callback.proceed();
        }
    }

    /**
     * Nothing to cancel, so a chain reset does not withdraw a pending permission request.
     */
    @Override
    public final void cancel() {

    }
}
