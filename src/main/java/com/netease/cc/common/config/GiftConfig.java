/*
 * Stores the gift table as a single string under the "gift_config" key of the store named ID.
 * Reading before any save returns an empty string, and clearing empties the whole store.
 */
package com.netease.cc.common.config;

import com.netease.cc.kv.KVBaseConfig;

/** The downloaded gift table, as JSON text. */
public class GiftConfig extends KVBaseConfig {

    public static final String ID = "com.netease.cc.config.gift";

    public static void clearGiftConfig() { clear(ID); }
    public static void saveGiftConfig(String json) { setString(ID, "gift_config", json); }
    public static String getGiftConfig() { return getString(ID, "gift_config", ""); }
}
