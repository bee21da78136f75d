package com.netease.cc.common.event;

/** Result of a runtime permission request made through PermissionActivity. */
public class PermissionEvent {
    public long reqHashCode;
    public boolean appStart;
    public boolean permitted;
}
