/*
 * Chained setters fill one PermissionRequest; request() then sorts each permission into granted,
 * custom rationale or missing, and sends only the missing ones to the system in a single call.
 */
package com.netease.cc.permission.request;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.netease.cc.permission.request.core.PermissionCallback;
import com.netease.cc.permission.request.core.PermissionRequest;
import com.netease.cc.permission.runtime.model.PermissionRequestRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and sends a runtime permission request from an activity. Held permissions are reported
 * granted at once; with a custom rationale the host is asked first when the system would explain;
 * the rest go to the system dialog, whose result the host hands to PermissionHandler.
 */
public final class PermissionRequestBuilder {

    /**
     * The request being built: each setter writes to it and request() reads it, so all setters
     * must run before request().
     */
    private final PermissionRequest request;

    private PermissionRequestBuilder(Object host) {
        request = new PermissionRequest(host);
    }

    public static PermissionRequestBuilder with(Object host) {
        return new PermissionRequestBuilder(host);
    }

    public PermissionRequestBuilder permissions(String[] permissions) { request.permissions = permissions; return this; }
    /**
     * The first code also becomes requestCode; an empty array throws here.
     */
    public PermissionRequestBuilder requestCodes(int[] codes) { request.requestCodes = codes; request.requestCode = codes[0]; return this; }
    public PermissionRequestBuilder callback(PermissionCallback.ResultListener listener) { request.callback = listener; return this; }
    /**
     * Changes nothing; a custom rationale is used whenever rationaleCallback has set one.
     */
    public PermissionRequestBuilder useCustomRationale() { return this; }
    public PermissionRequestBuilder rationaleCallback(PermissionCallback.RationaleCallback callback) { request.customRationale = callback; return this; }
    public PermissionRequestBuilder enableSettingPage() { request.settingPage = true; return this; }
    public PermissionRequestBuilder pageIntentListener(PermissionCallback.PageIntentListener listener) { request.pageIntentListener = listener; return this; }
    public PermissionRequestBuilder requestDirectly() { request.direct = true; return this; }

    public void request() {
        // The host must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) request.getHost();
        List<String> missing = new ArrayList<>();
        for (int i = 0; i < request.permissions.length; i++) {
            // Codes pair with permissions by index, and the last code repeats when there are fewer
            // codes: with codes {1, 2} and three permissions, the third uses 2.
            int code = request.requestCodes[Math.min(i, request.requestCodes.length - 1)];
            String permission = request.permissions[i];
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                if (request.callback != null) {
                    request.callback.onGranted(code);
                }
            } else if (!request.direct && request.customRationale != null
                    && activity.shouldShowRequestPermissionRationale(permission)) {
                request.customRationale.onCustomRationale(code);
                // Returning here ends the whole request: later permissions are not checked, and
                // nothing is registered or sent.
                return;
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        // Registered under the host and the first code before the dialog opens, so the result
        // handler can find and remove it.
        PermissionRequestRegistry.register(request);
        activity.requestPermissions(missing.toArray(new String[0]), request.requestCodes[0]);
    }
}
