package com.evmeto.livesdk.floatUI;

/**
 * Reports play state, full-screen toggles and closing of the floating player.
 */
public interface IPlayerCallBack {
    void onPlayStateChanged(boolean playing);

    void onFullScreenChanged(boolean fullScreen);

    void onPlayerClosed();
}
