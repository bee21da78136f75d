/*
 * Keeps four values in the store named ID, each under its own key. The two int statuses read as 0
 * when unset, and the two strings read as empty when unset. clear drops all four at once, because
 * they share the one store.
 */
package com.netease.cc.common.config;

import com.netease.cc.kv.KVBaseConfig;

/** Real-name state of the logged-in user: auth status, adult flag, last info and wallet identity. */
public class RealNameConfig extends KVBaseConfig {

    public static final String ID = "com.netease.cc.config.real_name";

    public static void clear() { clear(ID); }
    public static int getAuthStatus() { return getInt(ID, "auth_status", 0); }
    public static void setAuthStatus(int status) { setInt(ID, "auth_status", status); }
    public static int getAdultStatus() { return getInt(ID, "adult_status", 0); }
    public static void setAdultStatus(int status) { setInt(ID, "adult_status", status); }
    public static String getAuthInfo() { return getString(ID, "auth_info", ""); }
    public static void setAuthInfo(String info) { setString(ID, "auth_info", info); }
    public static String getAuthWalletData() { return getString(ID, "auth_wallet_data", ""); }
    public static void setAuthWalletData(String data) { setString(ID, "auth_wallet_data", data); }
}
