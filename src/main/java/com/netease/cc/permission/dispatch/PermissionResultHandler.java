/*
 * Removes a finished request from the pending registry, then reports each of its request codes, in
 * array order, as granted to the request's callback.
 */
package com.netease.cc.permission.dispatch;

import com.netease.cc.permission.runtime.model.PermissionRequest;
import com.netease.cc.permission.runtime.model.PermissionRequestRegistry;

/** Results of a request for several permissions: each granted code is reported. */
public final class PermissionResultHandler {

    public static void dispatchGranted(PermissionRequest request) {
        PermissionRequestRegistry.getRequests().remove(
                PermissionRequestRegistry.RequestKeyFactory.create(request.getHost(), request.requestCodes[0]));
        for (int code : request.requestCodes) {
            // requestCode is set before each report so the listener can read the current code from
            // the request.
            request.requestCode = code;
            if (request.getCallback() != null) {
                request.getCallback().onGranted(code);
            }
        }
    }

    public static void dispatchCustomGranted(PermissionRequest request) {
        dispatchGranted(request);
    }
}
