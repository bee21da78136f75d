/*
 * MediaPlayerExtListener whose onPlayerEvent ignores every event until a subclass overrides it.
 */
package com.evmeto.sdk.player.listener;

import com.evmeto.lib.player.DYPlayer;

/**
 * Description: Player 中 内部事件 监听
 */

public class SimpleMediaPlayerExtListener implements MediaPlayerExtListener {

    @Override
    public void onPlayerEvent(DYPlayer mp, int what, Object extra) {

    }
}
