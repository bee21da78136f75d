/*
 * Keeps one version string per configuration name, under the key "version_" plus the name. A name
 * never set reads as "0", and the Context arguments play no part in the lookup.
 */
package com.netease.cc.common.config;

import android.content.Context;

import com.netease.cc.kv.KVBaseConfig;

/** Local version of each downloaded online configuration. */
public class OnlineDataConfig extends KVBaseConfig {

    public static final String ID = "com.netease.cc.config.online_data";

    public static void clear() { clear(ID); }

    public static String getOnlineDataVersion(Context context, String name) {
        return getString(ID, "version_" + name, "0");
    }

    public static void setOnlineDataVersion(Context context, String name, String version) {
        setString(ID, "version_" + name, version);
    }
}
