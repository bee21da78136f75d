/*
 * Groups the three listener types a built request can carry: the result listener, the custom
 * rationale callback and the settings page intent listener.
 */
package com.netease.cc.permission.request.core;

import android.content.Intent;

import com.netease.cc.permission.runtime.model.PermissionListeners;

/** Callbacks of PermissionRequestBuilder. */
public final class PermissionCallback {

    /**
     * Adds a rationale notice to the granted and denied reports it inherits.
     */
    public interface ResultListener extends PermissionListeners.PermissionCallback {
        void onRationale(int requestCode);
    }

    public interface RationaleCallback {
        void onCustomRationale(int requestCode);
    }

    public interface PageIntentListener {
        void onPageIntent(int requestCode, Intent pageIntent);
    }
}
