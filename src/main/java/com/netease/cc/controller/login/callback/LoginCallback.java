package com.netease.cc.controller.login.callback;

import org.json.JSONObject;

/** Results of a TCP login, as AutoLoginController reports them. */
public interface LoginCallback {
    void onLoginSuccess(JSONObject data);

    void onLoginFailed(JSONObject data);

    void onLoginTimeout();

    void onKickedOut();
}
