/*
 * Decides whether to show an explanatory microphone dialog before the chain goes further. An
 * online switch, on by default, can skip the tip entirely. On one ROM the dialog is shown
 * regardless of permission until a confirm stores the shown flag in AppConfig; elsewhere it is
 * shown whenever the mic permission is missing. The dialog needs the live setting page or setting
 * dialog in front and a top activity, or else the chain fails at once.
 */
package com.netease.ccrlsdk.live.interceptor;

import android.view.View;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.ui.EffectDialog;
import com.netease.cc.common.ui.UiTools;
import com.netease.cc.permission.PermissionUtil;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.device.RomUtils;
import com.netease.ccrecordlivesdk.R;

public final class CheckMicPermissionTipInterceptor implements OpenLiveInterceptor {
    @Override
    public final void intercept(final ChainCallback callback) {
        boolean isEnableTip = OnlineAppConfig.getBooleanValue("enable_sdk_permission_tip_before_req", true);
        if (!isEnableTip) {
            callback.proceed();
            return;
        }

        // This branch comes before the permission check, so on that ROM the first attempt shows
        // the tip even when permission is already granted.
        if (RomUtils.isRom("FLYME") && !AppConfig.getFlymeHasShowMicPermissionTip(false)) {
            CLog.i("OpenLiveInterceptorChain", "CheckMicPermissionTipInterceptor 判断是魅族手机，第一次，先弹提示窗");
            showMicPermissionTip(callback);
            return;
        }

        if (PermissionUtil.hasMicPermission(AppContextHolder.getApplication())) {
            callback.proceed();
        } else {
            CLog.i("OpenLiveInterceptorChain", "CheckMicPermissionTipInterceptor 没有麦克风权限 需要展示提示");
            showMicPermissionTip(callback);
        }
    }

    private void showMicPermissionTip(final ChainCallback callback) {
        // Fails here rather than building the EffectDialog with no activity to attach to.
        if (!(AppContextHolder.isLiveSettingPage() || AppContextHolder.isSettingDialogShowing()) || AppContextHolder.getTopActivity() == null) {
            CLog.i("OpenLiveInterceptorChain", "CheckMicPermissionTipInterceptor 当前activity不是开播activity");
            callback.fail("没有麦克风权限", false, true);
            return;
        }

        // Cancel fails the chain and leaves the flag unset, so on that ROM the tip comes back next
        // time; confirm sets the flag on any ROM and then proceeds.
        final EffectDialog dialog = new EffectDialog(AppContextHolder.getTopActivity());
        UiTools.showNiftyDialog(dialog, null,
                AppResHelper.getString(R.string.ccrlsdk_tip_mic_permission),
                AppResHelper.getString(R.string.ccrlsdk_btn_cancle),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        CLog.i("OpenLiveInterceptorChain", "CheckMicPermissionTipInterceptor 取消申请麦克风权限");
                        callback.fail("没有麦克风权限", false, true);
                    }

                }, AppResHelper.getString(R.string.ccrlsdk_btn_confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        AppConfig.setFlymeHasShowMicPermissionTip(true);
                        callback.proceed();
                        CLog.i("OpenLiveInterceptorChain", "CheckMicPermissionTipInterceptor 申请麦克风权限");
                    }
                }
        );
    }

    @Override
    public final void cancel() {

    }
}
