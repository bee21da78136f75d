package com.netease.loginapi.expose;

/* Stand-in for the account sign-in SDK (outside service, not in this project): result callback. */
public interface URSAPICallback {
    void onSuccess(URSAPI api, Object response, Object extra);

    void onError(URSAPI api, int errorType, int errorCode, String message, Object errorDescription, Object extra);
}
