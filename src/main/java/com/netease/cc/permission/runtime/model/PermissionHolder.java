package com.netease.cc.permission.runtime.model;

/** The activity (or fragment) a permission request is made from. */
public class PermissionHolder {

    protected final Object host;

    public PermissionHolder(Object host) {
        this.host = host;
    }

    public Object getHost() {
        return host;
    }
}
