/*
 * Shows a confirm dialog about the screen recording permission before the capture request. If the
 * online config flag enable_sdk_permission_tip_before_req is false, it skips the dialog and
 * proceeds. Confirm proceeds and Cancel fails, and either button dismisses the dialog before
 * telling the chain. Every fail() here passes false as its second argument, unlike the capture
 * step's failures.
 */
package com.netease.ccrlsdk.live.interceptor;

import android.view.View;

import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.ui.EffectDialog;
import com.netease.cc.common.ui.UiTools;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.ccrecordlivesdk.R;

/**
 * 获取录屏权限前的用户体验弹窗
 */

public final class CheckMediaProjectionTipInterceptor implements OpenLiveInterceptor {
    @Override
    public final void intercept(final ChainCallback callback) {
        // The flag defaults to true, so the dialog is shown when the key is missing from the
        // config.
        if (!OnlineAppConfig.getBooleanValue("enable_sdk_permission_tip_before_req", true)) {
            callback.proceed();
            return;
        }
        // The dialog is shown only while the live settings page or the settings dialog is in front
        // and a top activity exists. Otherwise the chain fails without prompting.
        boolean show = AppContextHolder.isLiveSettingPage() || AppContextHolder.isSettingDialogShowing();
        if (!show || AppContextHolder.getTopActivity() == null) {
            CLog.i("OpenLiveInterceptorChain", "CheckMediaProjectionTipInterceptor 取消申请录屏权限");
            callback.fail(AppResHelper.getString(R.string.ccrlsdk_tip_need_media_projection), false, true);
            return;
        }
        final EffectDialog permissionTipDialog = new EffectDialog(AppContextHolder.getTopActivity());
        UiTools.showNiftyDialog(
                permissionTipDialog,
                null,
                AppResHelper.getString(R.string.ccrlsdk_tip_screen_recording_permission),
                AppResHelper.getString(R.string.ccrlsdk_btn_cancle),
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The dialog is closed before the chain is told, so it is not left open
                        // after the user chooses.
                        permissionTipDialog.dismiss();
                        CLog.i("OpenLiveInterceptorChain", "CheckMediaProjectionTipInterceptor 取消申请录屏权限");
                        callback.fail(AppResHelper.getString(R.string.ccrlsdk_tip_need_media_projection), false, true);
                    }
                },
                AppResHelper.getString(R.string.ccrlsdk_btn_confirm),
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        permissionTipDialog.dismiss();
                        callback.proceed();
                        CLog.i("OpenLiveInterceptorChain", "CheckMediaProjectionTipInterceptor 申请录屏权限");
                    }
                });
    }

    /**
     * Does nothing, so a chain reset does not close a dialog already on screen.
     */
    @Override
    public final void cancel() {

    }
}
