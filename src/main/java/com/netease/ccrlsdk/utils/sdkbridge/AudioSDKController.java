/*
 * Voice variant that reads the init config at each call, so tags and cover changed by a
 * setRoomInfo command are passed to the next voice screen opened.
 */
package com.netease.ccrlsdk.utils.sdkbridge;

import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.live.activity.VoiceLiveActivity;

/** Voice live: the voice live screen. */
public class AudioSDKController extends SDKController {

    @Override
    public void openMainActivity() {
        LiveSDKInitConfig config = CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig();
        VoiceLiveActivity.start(config.gameType, config.gameName, config.mainTag, config.subTag, config.coverUrl);
    }
}
