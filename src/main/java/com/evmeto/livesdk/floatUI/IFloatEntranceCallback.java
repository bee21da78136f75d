package com.evmeto.livesdk.floatUI;

/**
 * Handed to the entrance header and room item holders to report the agreement check, the start
 * click and the player window's visibility.
 */
public interface IFloatEntranceCallback {

    void onAgreementCheckedChanged(boolean checked);
    void onStartLiveClick();
    void onPlayerVisibilityChanged(boolean visible);
}
