/*
 * Base for the video and voice live flavours. openSDK and onLoginFinished both lead to
 * openMainActivity, which each subclass fills in with its own screen. controllSDK answers host
 * commands by reading or writing the shared init config and LiveInfoManager.
 */
package com.netease.ccrlsdk.utils.sdkbridge;

import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.activity.LivePhoneLoginActivity;
import com.netease.ccrlsdk.live.roomcontrollers.base.RoomControllerManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What "openSDK" opened (video or voice live): its main screen when a login is possible, else the
 * phone login screen; the room info commands of the host.
 */
public abstract class SDKController {

    /**
     * When no login is possible, the phone login screen opens instead, and the main screen opens
     * later through onLoginFinished.
     */
    public void openSDK(boolean canLogin) {
        if (canLogin) {
            openMainActivity();
        } else {
            LivePhoneLoginActivity.launch();
        }
    }

    public abstract void openMainActivity();

    public void onLoginFinished() {
        openMainActivity();
    }

    /** "setRoomInfo" takes title, mainTag, subTag, coverUrl; "getLiveInfo" answers the live's room and state. */
    public String controllSDK(JSONObject command) {
        LiveSDKInitConfig config = CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig();
        LiveInfoManager info = LiveInfoManager.getInstance();
        try {
            // Only "setRoomInfo" writes; any other func value, a missing one included, is answered
            // as an info query.
            if ("setRoomInfo".equals(command.optString("func"))) {
                if (command.has("title")) {
                    LiveInfoManager.setLiveTitle(command.optString("title"));
                }
                // optString with a fallback keeps the current tag or cover when the key is absent,
                // while the title is changed only when its key is present.
                config.mainTag = command.optString("mainTag", config.mainTag);
                config.subTag = command.optString("subTag", config.subTag);
                config.coverUrl = command.optString("coverUrl", config.coverUrl);
            } else {
                // Values are added to the incoming command object itself, so the reply echoes the
                // host's own keys, and every value is a string, such as isLiving "1" or "0".
                command.put("liveType", String.valueOf(config.liveType));
                command.put("roomId", String.valueOf(info.roomId));
                command.put("channelId", String.valueOf(info.channelId));
                command.put("isLiving", RoomControllerManager.isLiving() ? "1" : "0");
                command.put("title", LiveInfoManager.getLiveTitle());
            }
            command.put("state", "1");
        } catch (JSONException e) {
            // A failed put yields an empty string rather than a partial reply.
            return "";
        }
        return command.toString();
    }
}
