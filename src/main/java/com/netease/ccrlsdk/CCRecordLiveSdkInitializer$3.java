package com.netease.ccrlsdk;

import com.netease.cc.onlinedata.GiftConfigHelper;

/** Background part of the init: loads the stored gift table. */
final class CCRecordLiveSdkInitializer$3 implements Runnable {

    @Override
    public void run() {
        GiftConfigHelper.initGiftConfig();
    }
}
