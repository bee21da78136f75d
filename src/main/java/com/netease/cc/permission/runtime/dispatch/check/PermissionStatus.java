package com.netease.cc.permission.runtime.dispatch.check;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.netease.cc.permission.runtime.model.PermissionRequest;

/** Whether a denied request can only be fixed in the settings page, and whether that may be offered. */
public final class PermissionStatus {

    /** Some permission is denied and the system will not ask again ("don't ask again"). */
    public static boolean needsSettings(PermissionRequest request) {
        if (!request.settingPage || !(request.getHost() instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) request.getHost();
        for (String permission : request.permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean canNotifySettings(PermissionRequest request) {
        return request.getSettingsListener() != null;
    }
}
