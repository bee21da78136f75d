package com.netease.cc.permission.runtime.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Intents to the system pages where a permission can be turned on. */
public class PermissionSettingsIntent {

    /** This app's details page. */
    public static Intent defaultSettingsIntent(Activity activity) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
    }

    /** The system settings home, for systems without an app details page. */
    public static Intent alternativeSettingsIntent(Activity activity) {
        return new Intent(Settings.ACTION_SETTINGS);
    }
}
