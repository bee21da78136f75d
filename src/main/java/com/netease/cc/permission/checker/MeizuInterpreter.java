/*
 * Handles the floating-window permission on Flyme ROMs. From KitKat up to before M the check uses
 * PermissionUtil.isWriteSettingAllowed, and otherwise the base overlay check. Applying first opens
 * the Meizu security app's per-app page. If that fails it uses the standard overlay settings
 * action, and if both fail it shows a long toast asking the user to set the permission manually.
 */
package com.netease.cc.permission.checker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.permission.PermissionUtil;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.device.RomUtils;

import java.lang.reflect.Field;

public final class MeizuInterpreter extends BaseRomInterpreter {
    @Override
    public boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PermissionUtil.isWriteSettingAllowed(context);
        }
        return super.hasPermission(context);
    }

    @Override
    public void applyPermission(Object object) {
        // Starting an explicit component that is not installed throws ActivityNotFoundException,
        // which moves control to the fallback below.
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
            intent.putExtra("packageName", AppContextHolder.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startIntentForResult(object, intent);
        } catch (Exception e) {
            try {
                // The action string is read by reflection, so on an SDK that lacks this field the
                // lookup throws and control drops to the toast branch.
                Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                Intent intent = new Intent(field.get(null).toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + AppContextHolder.getPackageName()));
                startIntentForResult(object, intent);
            } catch (Exception ex) {
                ToastUtil.showToast(AppContextHolder.getApplication(), "进入设置页面失败，请手动设置", Toast.LENGTH_LONG);
                // Both failures are logged: first the one from the Meizu page, then the one from
                // the overlay fallback.
                CLog.e("MeizuInterpreter", e);
                CLog.e("MeizuInterpreter", ex);
            }
        }
    }

    @Override
    public boolean matchesRom() {
        return RomUtils.isRom("FLYME");
    }
}
