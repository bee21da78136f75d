// Stand-in for the UniSDK host framework's plug-in manager (an outside host program): it holds the
// channel plug-ins by channel and passes the game's calls and the game activity's results to them.
package com.netease.ntunisdk.base;

import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

public class SdkMgr {
    private static final SdkMgr INSTANCE = new SdkMgr();
    private final Map<String, SdkBase> channels = new LinkedHashMap<>();

    public static SdkMgr getInst() {
        return INSTANCE;
    }

    public void register(SdkBase sdk) {
        channels.put(sdk.getChannel(), sdk);
    }

    public SdkBase getChannelSdk(String channel) {
        return channels.get(channel);
    }

    public void ntLogout() {
        for (SdkBase sdk : channels.values()) {
            if (sdk.hasLogin()) {
                sdk.logout();
            }
        }
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        for (SdkBase sdk : channels.values()) {
            sdk.sdkOnActivityResult(requestCode, resultCode, data);
        }
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (SdkBase sdk : channels.values()) {
            sdk.handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void ntExit() {
        for (SdkBase sdk : channels.values()) {
            sdk.exit();
        }
        channels.clear();
    }
}
