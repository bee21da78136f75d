package com.netease.ccrlsdk.utils;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.controller.uinfo.UserInfoController;

/** Clears what the SDK keeps of the account. */
public final class SdkAccountUtils {

    public static void clearUserInfo() {
        UserInfoController.getInstance().reset();
    }

    public static void clearLoginState() {
        UserConfig.clear();
    }
}
