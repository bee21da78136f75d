package com.netease.cc.core;

import com.netease.cc.constants.api.UrlConstants;
import com.netease.cc.image.ImageLoaderManager;
import com.netease.cc.onlinedata.GiftConfigHelper;
import com.netease.cc.utils.JsonModel;

/** Starts the shared parts: image loader, JSON parsing mode and the gift table. */
public final class CoreInitializer {

    public static void init(String tag) {
        ImageLoaderManager.initialize(tag);
        JsonModel.init(UrlConstants.isDebug);
        GiftConfigHelper.initGiftConfig();
    }
}
