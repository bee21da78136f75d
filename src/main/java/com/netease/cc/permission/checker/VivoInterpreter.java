/*
 * On VIVO ROMs, the permission counts as granted only when the AppConfig flag is set and the base
 * overlay check passes. Applying opens the vivo permission manager tab screen if it resolves, and
 * otherwise launches the com.iqoo.secure app. Either path shows a toast naming the menu path to
 * the permission.
 */
package com.netease.cc.permission.checker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.utils.device.RomUtils;

public final class VivoInterpreter extends BaseRomInterpreter {
    @Override
    public boolean hasPermission(Context context) {
        return AppConfig.getHasCheckFloatWindowPermission() && super.hasPermission(context);
    }

    @Override
    public void applyPermission(Object object) {
        Intent intent = new Intent("com.iqoo.secure.PERMISSION_MANAGER");
        intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity"));
        // If the explicit component does not resolve, or starting it throws, control falls through
        // to launching com.iqoo.secure.
        if (isIntentAvailable(intent, getActivity(object))) {
            try {
                startIntentForResult(object, intent);
                ToastUtil.showToast(getActivity(object), "在权限管理中，点击应用>打开悬浮窗权限", Toast.LENGTH_LONG);
                return;
            } catch (Exception ignored) {

            }
        }
        intent = getActivity(object).getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startIntentForResult(object, intent);
        ToastUtil.showToast(getActivity(object), "在i管家中，点击软件管理>悬浮窗管理>选中应用>打开悬浮窗权限", Toast.LENGTH_LONG);
    }

    @Override
    public boolean matchesRom() {
        return RomUtils.isRom("VIVO");
    }
}
