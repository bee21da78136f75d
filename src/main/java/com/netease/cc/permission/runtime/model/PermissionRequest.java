/*
 * One request's data, held as public mutable fields that the builder writes and the dispatchers
 * read; getSettingsListener adapts the page intent listener to the settings listener type.
 */
package com.netease.cc.permission.runtime.model;

import com.netease.cc.permission.request.core.PermissionCallback;

/** One runtime permission request: permissions, their request codes, listeners and options. */
public class PermissionRequest extends PermissionHolder {

    public String[] permissions = new String[0];
    /**
     * Codes pair with permissions by index; index 0 is also the code in the registry key.
     */
    public int[] requestCodes = new int[0];
    /**
     * The code being reported right now: the builder sets it to the first code, and
     * dispatchGranted steps it through each code in turn.
     */
    public int requestCode;
    public PermissionCallback.ResultListener callback;
    public PermissionCallback.RationaleCallback customRationale;
    public PermissionCallback.PageIntentListener pageIntentListener;
    public boolean settingPage;
    public boolean direct;
    public int settingsMode;
    private String pageName;

    public PermissionRequest(Object host) {
        super(host);
    }

    public void setPageName(String name) { pageName = name; }
    public int getSettingsMode() { return settingsMode; }
    public PermissionListeners.PermissionCallback getCallback() { return callback; }
    public int getRequestCode() { return requestCode; }
    public int[] getRequestCodes() { return requestCodes; }
    public PermissionCallback.RationaleCallback getCustomRationale() { return customRationale; }
    public boolean isMultiple() { return permissions.length > 1; }

    public PermissionListeners.SettingsListener getSettingsListener() {
        // Without a page intent listener this returns null, which canNotifySettings reads as
        // "cannot notify".
        return pageIntentListener == null ? null : pageIntentListener::onPageIntent;
    }
}
