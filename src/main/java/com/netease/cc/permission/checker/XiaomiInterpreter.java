/*
 * On MIUI ROMs, both the check and the launch depend on the MIUI version from RomUtils. Below
 * Android M with MIUI 8 or later the check uses write-setting state, and otherwise the base
 * overlay check. On M and later with MIUI 9 or later, applying uses the standard overlay screen.
 * Other cases pick a security center editor or the app details page by version, and resolve each
 * intent before starting it, so a missing screen is logged rather than thrown.
 */
package com.netease.cc.permission.checker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.netease.cc.common.log.Log;
import com.netease.cc.permission.PermissionUtil;
import com.netease.cc.permission.setting.intent.PermissionSettingsIntent;
import com.netease.cc.utils.device.RomUtils;

public final class XiaomiInterpreter extends BaseRomInterpreter {

    private static boolean overlayRequested = true;

    @Override
    public boolean hasPermission(Context context) {
        int miuiVersion = RomUtils.getMiuiVersion();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && miuiVersion >= 8) {
            return PermissionUtil.isWriteSettingAllowed(context);
        }

        return super.hasPermission(context);
    }

    @Override
    public void applyPermission(Object object) {
        int miuiVersion = RomUtils.getMiuiVersion();
        // For example, MIUI 10 on Android 7 takes this branch. MIUI 10 on Android 5.1 skips it and
        // reaches the miuiVersion >= 8 branch below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && miuiVersion >= 9) {
            overlayRequested = true;
            super.applyPermission(object);
        } else if (miuiVersion == 5) {
            Context context = getActivity(object);
            String pkName = context.getPackageName();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", pkName, null));
            if (isIntentAvailable(intent, context)) {
                startIntentForResult(object, intent);
            } else {
                Log.e("XiaomiInterpreter", "intent is not available!", false);
            }
        } else if (miuiVersion == 6) {
            Context context = getActivity(object);
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            if (isIntentAvailable(intent, context)) {
                startIntentForResult(object, intent);
            } else {
                Log.e("XiaomiInterpreter", "Intent is not available!", false);
            }
        } else if (miuiVersion == 7) {
            Context context = getActivity(object);
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            if (isIntentAvailable(intent, context)) {
                startIntentForResult(object, intent);
            } else {
                Log.e("XiaomiInterpreter", "Intent is not available!", false);
            }
        } else if (miuiVersion >= 8) {
            Activity activity = getActivity(object);
            // A null Activity skips the launch, and nothing is logged.
            if (activity != null) {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.putExtra("extra_pkgname", activity.getPackageName());
                if (isIntentAvailable(intent, activity)) {
                    startIntentForResult(object, intent);
                } else {
                    intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    intent.setPackage("com.miui.securitycenter");
                    intent.putExtra("extra_pkgname", activity.getPackageName());
                    if (isIntentAvailable(intent, activity)) {
                        startIntentForResult(object, intent);
                    } else {
                        intent = PermissionSettingsIntent.buildSettingsIntent(activity);
                        if (isIntentAvailable(intent, activity)) {
                            startIntentForResult(object, intent);
                        } else {
                            Log.e("XiaomiInterpreter", "Intent is not available!", false);
                        }
                    }
                }
            }
        } else {
            // Reached for versions below 5, and for any other value from getMiuiVersion that no
            // branch above covers; nothing is started.
            Log.e("XiaomiInterpreter", "this is a special MIUI rom version, its version code " + miuiVersion, false);
        }

    }

    @Override
    public boolean matchesRom() {
        return RomUtils.isRom("MIUI");
    }
}
