package com.evmeto.sdk.player.capture;

/**
 * Start of a GIF capture. Error codes: 2 player destroyed, 3 frames lost, 4 not ready, 5 busy,
 * 6 too long, 7 cache not cleared.
 */
public interface IStartCaptureCallback {
    void onStarted();

    void onError(int code, String msg);
}
