/*
 * Routes the outcome of a runtime permission request to the listeners carried on its
 * PermissionRequest. onGranted and onCustomGranted go to notifyGranted, onDenied goes to
 * notifyResult, and onCustomDenied may hand off to the request's custom rationale instead. Both
 * notify paths report to the callback first and then call cancelPendingRequest, which cancels the
 * registry entry kept under the host and the first request code. Where a settings page is
 * involved, the intent comes from PermissionSettingsIntent, and the host must be an Activity.
 */
package com.netease.cc.permission.dispatch;

import android.app.Activity;
import android.content.Intent;

import com.netease.cc.permission.runtime.dispatch.check.PermissionStatus;
import com.netease.cc.permission.runtime.model.PermissionHolder;
import com.netease.cc.permission.runtime.model.PermissionListeners;
import com.netease.cc.permission.runtime.model.PermissionRequest;
import com.netease.cc.permission.runtime.model.PermissionRequestRegistry;
import com.netease.cc.permission.runtime.settings.PermissionSettingsIntent;

/**
 * 权限信息处理类
 */

public final class PermissionHandler {

    /**
     * 记录当前权限申请请求所在的页面信息
     * @param permissionRequest 权限请求信息
     */
    public static void recordPageName(PermissionRequest permissionRequest) {
        // Uses the fully qualified class name of the host object.
        permissionRequest.setPageName(permissionRequest.getHost().getClass().getName());
    }

    /**
     * 记录页面信息，并在需要时生成跳转设置页的 Intent
     * @param permissionRequest 权限请求信息
     */
    public static void requestPermissions(PermissionRequest permissionRequest) {
        permissionRequest.setPageName(permissionRequest.getHost().getClass().getName());
        if(PermissionStatus.needsSettings(permissionRequest)) {
            Activity activity = getActivity((PermissionHolder) permissionRequest);
            // Settings mode 0 selects the default settings intent, and any other mode selects the
            // alternative one.
            if (permissionRequest.getSettingsMode() == 0) {
                PermissionSettingsIntent.defaultSettingsIntent(activity);
                return;
            }
            PermissionSettingsIntent.alternativeSettingsIntent(activity);
        }
    }

    /**
     * 通知授权结果，并取消对应的请求
     * @param permissionRequest 权限请求信息
     */
    public static void notifyGranted(PermissionRequest permissionRequest) {
        // A missing callback is skipped, but the pending request is cancelled either way.
        if (permissionRequest.getCallback() != null) {
            permissionRequest.getCallback().onGranted(permissionRequest.getRequestCode());
        }

        cancelPendingRequest(permissionRequest);
    }

    /**
     * 通知拒绝结果，并在需要时传递跳转设置页的 Intent
     * @param permissionRequest 请求结果
     */
    public static void notifyResult(PermissionRequest permissionRequest) {
        PermissionListeners.PermissionCallback callback = permissionRequest.getCallback();
        if (callback != null) {
            callback.onDenied(permissionRequest.getRequestCode());
        }

        cancelPendingRequest(permissionRequest);

        // The settings listener is told only when both checks pass, and only after onDenied and
        // the cancellation have run.
        if (PermissionStatus.canNotifySettings(permissionRequest) && PermissionStatus.needsSettings(permissionRequest)) {
            Activity activity = getActivity((PermissionHolder) permissionRequest);
            Intent settingsIntent;
            if (permissionRequest.getSettingsMode() == 0) {
                settingsIntent = PermissionSettingsIntent.defaultSettingsIntent(getActivity((PermissionHolder) permissionRequest));
            } else {
                settingsIntent = PermissionSettingsIntent.alternativeSettingsIntent(activity);
            }
            permissionRequest.getSettingsListener().onShowSettings(permissionRequest.getRequestCode(), settingsIntent);
        }
    }

    /**
     * 当前请求码不是首个请求码时，取消首个请求码对应的请求
     * @param permissionRequest 权限请求
     */
    private static void cancelPendingRequest(PermissionRequest permissionRequest) {
        // Requires at least one request code. For example, with codes {100, 101}, a result for 101
        // cancels the registry entry for (host, 100), while a result for 100 cancels nothing.
        int requestedCode = permissionRequest.getRequestCodes()[0];
        if (permissionRequest.getRequestCode() != requestedCode) {
            PermissionRequestRegistry registry = PermissionRequestRegistry.getRequests()
                    .get(PermissionRequestRegistry.RequestKeyFactory.create(permissionRequest.getHost(), requestedCode));
            if (registry != null) {
                registry.cancel();
            }
        }
    }

    public static void onGranted(PermissionRequest permissionRequest) {
        notifyGranted(permissionRequest);
    }

    public static void onDenied(PermissionRequest permissionRequest) {
        notifyResult(permissionRequest);
    }

    public static void onCustomGranted(PermissionRequest permissionRequest) {
        notifyGranted(permissionRequest);
    }

    /** A denial with a custom rationale asks the host to explain first while the system still would. */
    public static void onCustomDenied(PermissionRequest permissionRequest) {
        Activity activity = getActivity(permissionRequest);
        // Scans permissions in order. The first one for which the system would still show a
        // rationale removes the registry entry for the first request code and calls the custom
        // rationale instead of onDenied.
        for (String permission : permissionRequest.permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                PermissionRequestRegistry.getRequests().remove(PermissionRequestRegistry.RequestKeyFactory.create(
                        permissionRequest.getHost(), permissionRequest.getRequestCodes()[0]));
                permissionRequest.getCustomRationale().onCustomRationale(permissionRequest.getRequestCode());
                return;
            }
        }
        // Reached only when no permission needs a rationale, so the denial takes the ordinary
        // path, including a possible settings prompt.
        notifyResult(permissionRequest);
    }

    private static Activity getActivity(PermissionHolder holder) {
        // Throws ClassCastException if the host is not an Activity.
        return (Activity) holder.getHost();
    }
}
