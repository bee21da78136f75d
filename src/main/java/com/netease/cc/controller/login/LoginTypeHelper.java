/*
 * Turns a login type code into a short report name; a code without a name, such as 5, comes back
 * as "5".
 */
package com.netease.cc.controller.login;

/** Report name of a login type. */
public final class LoginTypeHelper {

    public static String getTypeName(int loginType) {
        switch (loginType) {
            case 7: return "urs";
            case 100: return "cc";
            case 200: return "ticket";
            default: return String.valueOf(loginType);
        }
    }
}
