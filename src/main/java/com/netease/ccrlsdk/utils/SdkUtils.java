package com.netease.ccrlsdk.utils;

import com.netease.cc.common.config.ScreenRecordManager;
import com.netease.ccrlsdk.live.LiveInfoManager;

/** Clears the live state and releases screen capture. */
public final class SdkUtils {

    public static void clearState() {
        LiveInfoManager.getInstance().reset();
    }

    public static void release() {
        ScreenRecordManager.getInstance().release();
    }
}
