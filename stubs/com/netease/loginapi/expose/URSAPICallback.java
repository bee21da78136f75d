// Stand-in for the account sign-in SDK (outside service, not in this project): result callback.
package com.netease.loginapi.expose;

public interface URSAPICallback {
    void onSuccess(URSAPI api, Object response, Object extra);

    void onError(URSAPI api, int errorType, int errorCode, String message, Object errorDescription, Object extra);
}
