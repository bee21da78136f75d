/*
 * Holds the voice-ticket retry budget used by StartVoiceLiveController's HTTP callbacks and
 * rewrites ticket data to carry the device id. retryCount is decremented by failed ticket requests
 * and set back to 3 by resetRetryCount or by a successful ticket. fillUniSdkId returns its input
 * unchanged whenever it cannot add the id.
 */
package com.netease.ccrlsdk.live.roomcontrollers.voice;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DeviceInfo;

import org.json.JSONObject;

public final class VoiceEngine {
    private static VoiceEngine instance;
    /**
     * Shared by every fetch in the process; starting at 3, it allows three retries before the
     * fourth failure posts an error.
     */
    static int retryCount = 3;

    /**
     * Creation is guarded by the class lock; the static helpers do not use the instance.
     */
    public static synchronized VoiceEngine getInstance() {
        if (instance == null) {
            instance = new VoiceEngine();
        }
        return instance;
    }

    public static void resetRetryCount() {
        retryCount = 3;
    }

    /**
     * 在info字段的JSON中加入unisdk_device_id，失败时返回原串
     */
    public static String fillUniSdkId(String input) {
        String deviceId = DeviceInfo.getDeviceId(AppContextHolder.getApplication());
        // Without a device id the input comes back as is.
        if (deviceId != null && !"".equals(deviceId)) {
            try {
                JSONObject msgJson = new JSONObject(input);
                String innerJson = msgJson.optString("info");
                // info holds JSON encoded as a string, so it is parsed separately and written back
                // as a string, not a nested object; e.g. {"info":"{\"a\":1}"} becomes
                // {"info":"{\"a\":1,\"unisdk_device_id\":\"d1\"}"} for device id d1.
                JSONObject target = new JSONObject(innerJson);
                target.put("unisdk_device_id", deviceId);
                String newInnerInfo = target.toString();
                msgJson.remove("info");
                msgJson.put("info", newInnerInfo);
                return msgJson.toString();
            } catch (Exception e) {
                // Invalid JSON in input or in info ends here; a missing info key gives an empty
                // string that fails to parse, so it does too.
                Log.w("VoiceEngineInstance", "fillWithUniSdkId error", e, true);
                return input;
            }
        } else {
            return input;
        }
    }

}
