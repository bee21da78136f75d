package com.netease.cc.permission.request.core;

/** The pending request registry, under the name PermissionActivity uses. */
public class PermissionRequestRegistry extends com.netease.cc.permission.runtime.model.PermissionRequestRegistry {

    private PermissionRequestRegistry() {
        super(null, null);
    }
}
