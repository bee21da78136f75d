/*
 * Builds an intent that opens the system app details screen for the calling context's own package,
 * named by a package: URI.
 */
package com.netease.cc.permission.request.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** This app's details settings page. */
public final class SettingsPage {

    public static Intent createIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
    }
}
