package com.netease.cc.permission.request.core;

/** A permission request as PermissionRequestBuilder makes it. */
public class PermissionRequest extends com.netease.cc.permission.runtime.model.PermissionRequest {

    public PermissionRequest(Object host) {
        super(host);
    }
}
