/*
 * Listener type for player open, full-screen, mute, danmu visibility and close events, fanned out
 * to each registered implementation by DyPlayerViewCallBackAgent.
 */
package com.evmeto.livesdk.eventcallback;

/**
 * @describe 播放器的相关回调，局部更新
 */
public interface DyPlayerViewCallBack extends DYBaseCallback {

    String desc = "播放器回调";

    void onOpenSuccess();

    void onOpenFailed();

    void onEnterFullScreen();

    void onExistFullScreen();

    void onMute();

    void onUnMute();

    void onShowDanMu();

    void onHideDanMu();

    void onClose();

    void setCurrentPlayerState(PlayerState playerState);


}
