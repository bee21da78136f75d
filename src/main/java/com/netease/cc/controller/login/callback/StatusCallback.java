/*
 * Callback contract that receives a login result as an integer code.
 */
package com.netease.cc.controller.login.callback;

/**
 * 状态回调
 */
public interface StatusCallback {

    void onLoginResult(int result);

}
