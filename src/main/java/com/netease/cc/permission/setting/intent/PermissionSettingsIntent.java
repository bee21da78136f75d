package com.netease.cc.permission.setting.intent;

import android.app.Activity;
import android.content.Intent;

/** The app details settings page, under the name the ROM interpreters use. */
public class PermissionSettingsIntent extends com.netease.cc.permission.runtime.settings.PermissionSettingsIntent {

    public static Intent buildSettingsIntent(Activity activity) {
        return defaultSettingsIntent(activity);
    }
}
