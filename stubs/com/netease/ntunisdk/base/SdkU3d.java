// Stand-in for the UniSDK game-engine bridge (an outside host program): hands a callback to the game.
package com.netease.ntunisdk.base;

import com.unity3d.player.UnityPlayer;

public class SdkU3d {
    public static void unity3dSendMessage(String json) {
        UnityPlayer.UnitySendMessage("UniSDK", "OnUniSdkCallback", json);
    }
}
