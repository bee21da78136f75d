package com.netease.cc.auth.config;

/**
 * 认证结果码，可附带数据
 */
public final class AuthResult {
    /**
     * code is compared against the AUTH_ACTION_* constants below; data stays null when the one-argument
     * constructor is used.
     */
    public int code;
    public Object data;

    public static int AUTH_ACTION_CHECK_REAL_NAME_INFO = 1;
    public static int AUTH_ACTION_VERIFY_CODE =11;
    public static int AUTH_ACTION_BIND_PHONE =12;
    public static int AUTH_ACTION_FETCH_BIND_INFO =13;
    public static int AUTH_ACTION_ZHIMA_CERTIFY_SUCCESS =41;
    public static int AUTH_ACTION_ZHIMA_CERTIFY_FAIL =42;
    public static int AUTH_ACTION_ZHIMA_CERTIFY_RESULT =43;
    public static int AUTH_ACTION_SYNC_WALLET_SUCCESS =98;
    public static int AUTH_ACTION_SYNC_WALLET_FAIL =99;

    public AuthResult(int code){
        this.code = code;
    }

    public AuthResult(int code, Object data){
        this.code = code;
        this.data = data;
    }
}
