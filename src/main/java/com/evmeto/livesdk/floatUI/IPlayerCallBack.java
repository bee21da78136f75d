package com.evmeto.livesdk.floatUI;

/**
 * Reports the full-screen player's danmu and voice toggles, and closing of the floating player.
 */
public interface IPlayerCallBack {
    void onDanmuVisibilityChanged(boolean shown);

    void onVoiceChanged(boolean voiceOn);

    void onPlayerClosed();
}
