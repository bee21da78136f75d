/*
 * Login-state event with the same pass-through accessors as BaseLoginEvent; callers must assign
 * data directly, since there is no factory.
 */
package com.netease.cc.controller.login.event;

/**
 * 登录状态
 */
public final class LoginStateEvent extends BaseLoginEvent {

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
