package com.netease.cc.common.config;

import android.content.SharedPreferences;

import com.netease.cc.kv.KVBaseConfig;

/** TCP server list from the LBS answer: "0".."n-1" hold "host:port", plus its count and ipinfo. */
public class LbsConfig extends KVBaseConfig {

    public static final String ID = "com.netease.cc.config.lbs";

    public static SharedPreferences getSharedPref() { return getSharedPref(ID); }
    public static int getLbsResult() { return getInt(ID, "lbs_result", 0); }
    public static void setLbsResult(int count) { setInt(ID, "lbs_result", count); }
    public static String getLbsIpInfo() { return getString(ID, "lbs_ip_info", ""); }
    public static void setLbsIpInfo(String info) { setString(ID, "lbs_ip_info", info); }
    public static void clear() { clear(ID); }
}
