package com.netease.cc.auth.config;

/**
 * 认证结果码，可附带数据
 */
public final class AuthResult {
    /**
     * code is compared against the VALUE_* constants below; data stays null when the one-argument
     * constructor is used.
     */
    public int code;
    public Object data;

    public static int VALUE_1 = 1;
    public static int VALUE_11 =11;
    public static int VALUE_12 =12;
    public static int VALUE_13 =13;
    public static int VALUE_41 =41;
    public static int VALUE_42 =42;
    public static int VALUE_43 =43;
    public static int VALUE_98 =98;
    public static int VALUE_99 =99;

    public AuthResult(int code){
        this.code = code;
    }

    public AuthResult(int code, Object data){
        this.code = code;
        this.data = data;
    }
}
