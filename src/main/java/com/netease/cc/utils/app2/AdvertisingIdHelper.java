package com.netease.cc.utils.app2;

import android.content.Context;

/** Advertising id lookup: this build carries no advertising service, so none is available. */
public final class AdvertisingIdHelper {

    public static boolean isGaidAvailable(Context context) {
        return false;
    }

    public static String getGaid() {
        return "";
    }
}
