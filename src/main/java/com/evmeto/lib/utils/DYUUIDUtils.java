/*
 * Keeps one device id in the "dy_device" preferences. On first use it reads the id, creates a
 * 32-character dashless UUID if the stored value is empty, stores it, and caches it statically.
 */
package com.evmeto.lib.utils;

import java.util.UUID;

import tv.douyu.misc.helper.SpHelper;

/**
 * Device id: a random UUID made once and kept in the preferences.
 */
public class DYUUIDUtils {
    private static final String SP_NAME = "dy_device";
    private static final String KEY_UUID = "device_uuid";
    private static String uuid;

    /**
     * synchronized so that two first callers cannot create and store two different ids.
     */
    public static synchronized String getUuid() {
        if (uuid == null) {
            SpHelper sp = new SpHelper(SP_NAME);
            uuid = sp.getString(KEY_UUID, "");
            if (uuid.isEmpty()) {
                uuid = UUID.randomUUID().toString().replace("-", "");
                sp.putString(KEY_UUID, uuid);
            }
        }
        return uuid;
    }

    public static String getOrCreateDeviceUuid() {
        return getUuid();
    }
}
