/*
 * Login event built only through create, which attaches the given Bundle; AutoLoginController
 * posts such events on the default EventBus.
 */
package com.netease.cc.controller.login.event;

import android.os.Bundle;

import org.jetbrains.annotations.NotNull;

/**
 * 登录事件
 */
public final class LoginEvent extends BaseLoginEvent {

    private LoginEvent() {

    }

    public static LoginEvent create(@NotNull Bundle data) {
        LoginEvent event = new LoginEvent();
        event.data = data;
        return event;
    }

    /**
     * These overrides only delegate to BaseLoginEvent, so lookups and defaults behave exactly as
     * in the base class.
     */
    @Override
    public int getInt(String key) {
        return super.getInt(key);
    }

    @Override
    public int getInt(String key, int defValue) {
        return super.getInt(key, defValue);
    }

    @Override
    public boolean getBoolean(String key) {
        return super.getBoolean(key);
    }

    @Override
    public boolean getBoolean(String key, boolean defVal) {
        return super.getBoolean(key, defVal);
    }
}
