/*
 * Video variant: opens the live setting screen with only the game type and name, read from the
 * init config at each call.
 */
package com.netease.ccrlsdk.utils.sdkbridge;

import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;

/** Screen-capture (video) live: the live setting screen. */
public class VideoSDKController extends SDKController {

    @Override
    public void openMainActivity() {
        LiveSDKInitConfig config = CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig();
        LiveSettingActivity.launch(config.gameType, config.gameName);
    }
}
