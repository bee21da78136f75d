/*
 * Implements each MediaPlayerListener callback as an empty method, covering prepared, error,
 * completion, info, buffering, seek and video-size changes, so a subclass overrides only the
 * events it needs.
 */
package com.evmeto.sdk.player.listener;

import com.evmeto.lib.player.IMediaPlayer;

public class SimpleMediaPlayerListener implements MediaPlayerListener {
    @Override
    public void onPrepared(IMediaPlayer mp) {
    }

    @Override
    public void onError(IMediaPlayer mp, int what, int extra) {
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
    }

    @Override
    public void onInfo(IMediaPlayer mp, int what, int extra) {
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
    }
}
