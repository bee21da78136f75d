/*
 * Base for login events that carry a Bundle and read typed values from it with defaults.
 */
package com.netease.cc.controller.login.event;

import android.os.Bundle;

/**
 * 登录模块
 */
public abstract class BaseLoginEvent {

    public Bundle data;

    BaseLoginEvent() {
    }

    /**
     * Missing keys read as -1.
     */
    public int getInt(String key) {
        return getInt(key, -1);
    }

    public int getInt(String key, int defValue) {
        return data.getInt(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Returns defVal when no Bundle has been attached.
     */
    public boolean getBoolean(String key, boolean defVal) {
        return data != null ? data.getBoolean(key, defVal) : defVal;
    }

    @Override
    public String toString() {
        return "BaseLoginEvent{" +
                "data=" + data +
                '}';
    }
}
