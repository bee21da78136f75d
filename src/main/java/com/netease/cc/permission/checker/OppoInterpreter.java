/*
 * Handles the floating-window permission on OPPO ROMs. The check matches Meizu's: write-setting
 * state from KitKat up to before M, and the base overlay check otherwise. Applying below M opens
 * the ColorOS float window list if it resolves, and on M and later it opens the standard overlay
 * screen. When either fails, launchSafeCenter starts the phone manager app and shows a toast with
 * the menu path to the permission.
 */
package com.netease.cc.permission.checker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.permission.PermissionUtil;
import com.netease.cc.utils.device.RomUtils;

public final class OppoInterpreter extends BaseRomInterpreter {
    @Override
    public boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PermissionUtil.isWriteSettingAllowed(context);
        }
        return super.hasPermission(context);
    }

    @Override
    public void applyPermission(Object object) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent intent = new Intent("action.coloros.safecenter.FloatWindowListActivity");
            intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
            // Resolving first avoids starting an explicit component that this build lacks. A throw
            // from the start itself is also swallowed, and control falls through to the safe
            // center.
            if (isIntentAvailable(intent, getActivity(object))) {
                try {
                    startIntentForResult(object, intent);
                    return;
                } catch (Exception ignored) {
                }
            }
            launchSafeCenter(object);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Any exception from the base launch, such as no activity handling the overlay action,
            // leads to the safe center instead.
            try {
                super.applyPermission(object);
                return;
            } catch (Exception e) {
                launchSafeCenter(object);
                return;
            }
        }
    }

    /**
     * Tries the com.coloros.safecenter launch intent first, then com.color.safecenter. The toast
     * text differs between them because the two apps place the setting under different menus.
     */
    private static void launchSafeCenter(Object object) {
        Intent intent = getActivity(object).getPackageManager().getLaunchIntentForPackage("com.coloros.safecenter");
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ToastUtil.showToast(getActivity(object), "在手机管家中，点击权限隐私>悬浮窗管理>选中应用>打开悬浮窗权限", Toast.LENGTH_LONG);
            startIntentForResult(object, intent);
        } else {
            intent = getActivity(object).getPackageManager().getLaunchIntentForPackage("com.color.safecenter");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ToastUtil.showToast(getActivity(object), "在手机管家中，点击权限隐私>权限管理>打开应用悬浮窗权限", Toast.LENGTH_LONG);
            startIntentForResult(object, intent);
        }
    }

    @Override
    public boolean matchesRom() {
        return RomUtils.isRom("OPPO");
    }
}
