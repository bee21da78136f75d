/*
 * Declares the callback for granted and denied results, and the listener that receives a settings
 * page intent for a request code.
 */
package com.netease.cc.permission.runtime.model;

import android.content.Intent;

/** Listeners of a permission request. */
public final class PermissionListeners {

    public interface PermissionCallback {
        void onGranted(int requestCode);

        void onDenied(int requestCode);
    }

    public interface SettingsListener {
        void onShowSettings(int requestCode, Intent settingsIntent);
    }
}
