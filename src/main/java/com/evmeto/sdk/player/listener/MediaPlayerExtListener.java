package com.evmeto.sdk.player.listener;

import com.evmeto.lib.player.DYPlayer;

/**
 * Receives internal player events. The meaning of what and extra depends on the event.
 */
public interface MediaPlayerExtListener {
    /**
     * 当播放器发生事件响应的时候
     *
     * @param mp
     * @param what
     * @param extra
     */
    void onPlayerEvent(DYPlayer mp, int what, Object extra);
}
