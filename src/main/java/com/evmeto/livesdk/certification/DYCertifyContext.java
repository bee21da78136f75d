/*
 * Process-wide holder for the host environment (Context, logger and user token) that the
 * certification code needs. init must be called before any certification chain is subscribed, and
 * release clears it, after which every read throws.
 */
package com.evmeto.livesdk.certification;

import android.content.Context;

public enum DYCertifyContext {

    INSTANCE;

    private RuntimeEnv mCtx;

    public RuntimeEnv getCtx() {
        if (mCtx == null) {
            // Throws both before init and after release, so a chain still running when release is
            // called fails on its next read of the context.
            throw new RuntimeException("DYCertifyContext is not init, call DYCertifyContext.init() first !!");
        }
        return mCtx;
    }

    public void init(RuntimeEnv env) {
        mCtx = env;
    }

    public void release() {
        mCtx = null;
    }

    public interface RuntimeEnv {

        /**
         * 返回需要在实名认证时用到的Context
         */
        Context getContext();

        /**
         * 提供给SDK来调用的日志打印接口
         */
        void log(String msg);

        /**
         * 返回当前登录用户的token
         */
        String getToken();
    }
}
