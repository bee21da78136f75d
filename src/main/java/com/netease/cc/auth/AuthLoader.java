/*
 * Gives a JwtCallback the token listener inherited from JwtRetryHelper, then schedules the given
 * request runnable through the helper's retry mechanism.
 */
package com.netease.cc.auth;

import com.netease.cc.common.jwt.callback.JwtCallback;
import com.netease.cc.common.jwt.callback.JwtRetryHelper;

public final class AuthLoader extends JwtRetryHelper {

    public final void request(JwtCallback callback, Runnable runnable) {
        setCallback(callback);
        callback.listener = this.tokenListener;
        scheduleRetry(runnable);
    }
}
