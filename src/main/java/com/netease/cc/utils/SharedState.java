package com.netease.cc.utils;

/**
 * GDPR notice state from the LBS answer. gdprHandled starts false and instance is null until assigned.
 */
public final class SharedState {
    public boolean gdprHandled = false;
    public int gdprNotify;
    public static SharedState instance;

    public final class GdprNotifyEvent {
    }
}
