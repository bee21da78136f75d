package com.netease.cc.constants.api;

/** Log tags. */
public final class LogConstants {
    public static final String TAG_LOGIN = "TAG_LOGIN";
    public static final String LOGIN_TAG = TAG_LOGIN;
    public static final String TAG_CHANNEL = "TAG_CHANNEL";
    public static final String TAG_WEB = "TAG_WEB";
    public static final String CONTROL = "TAG_CONTROL";
}
