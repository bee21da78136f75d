/*
 * Checks the microphone permission and, when it is missing, starts a request for it, but the chain
 * outcome depends only on the permission state read at the start. Without permission and with the
 * mic reported occupied, it shows a long toast whose text depends on the ROM. Without permission
 * otherwise, it launches PermissionActivity, by request code on API 23 and above or with a
 * RomInterpreterManager callback below that. With permission it records success in AppConfig, and
 * finally it proceeds if permission was held or fails with flags false, true.
 */
package com.netease.ccrlsdk.live.interceptor;

import android.Manifest;
import android.app.Application;
import android.os.Build;
import android.widget.Toast;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.permission.MicOccupancyChecker;
import com.netease.cc.permission.PermissionActivity;
import com.netease.cc.permission.PermissionUtil;
import com.netease.cc.permission.checker.RomInterpreterManager;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.device.RomUtils;
import com.netease.ccrecordlivesdk.R;

public final class CheckMicPermissionInterceptor implements OpenLiveInterceptor {
    @Override
    public final void intercept(ChainCallback callback) {
        Application application = AppContextHolder.getApplication();
        // The instance hash code serves as the request code handed to PermissionActivity on API 23
        // and above.
        long requestCode = hashCode();

        // Read once, before the request is launched, so this call still fails even if the user
        // then grants the permission.
        boolean hasPermission = PermissionUtil.hasMicPermission(application);
        if (!hasPermission && MicOccupancyChecker.isOccupied()) {
            CLog.i("checkMicPermission", "麦克风被占用");
            if (RomUtils.isRom("FLYME")) {
                ToastUtil.showToast(application, AppResHelper.getString(R.string.ccrlsdk_handle_cant_use_mic_flyme), Toast.LENGTH_LONG);
            } else {
                ToastUtil.showToast(application, AppResHelper.getString(R.string.ccrlsdk_handle_cant_use_mic), Toast.LENGTH_LONG);
            }
        } else if (!hasPermission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CLog.i("checkMicPermissionAndApply", "startActivityFor23");
                PermissionActivity.startForPermissions(application, requestCode, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{4});
            } else {
                CLog.i("checkMicPermissionAndApply", "checkMicPermissionAndApply startActivityForOld");
                RomInterpreterManager romInterpreterManager = new RomInterpreterManager();
                PermissionActivity.startWithCallback(application, new int[]{4}, null, romInterpreterManager);
            }
        } else {
            CLog.i("checkMicPermissionAndApply", "setMicPermissionsApplySuccess true");
            AppConfig.setMicPermissionsApplySuccess(true);
        }

        //判断Mic权限
        if (hasPermission) {
            CLog.i("OpenLiveInterceptorChain", "CheckPermissionInterceptor 有麦克风权限");
            callback.proceed();
        } else {
            CLog.i("OpenLiveInterceptorChain", "CheckPermissionInterceptor 没有麦克风权限");
            callback.fail("没有麦克风权限", false, true);
        }
    }


    @Override
    public final void cancel() {

    }
}
