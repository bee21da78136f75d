/*
 * Callbacks that report a player's preparation, errors with what/extra codes, completion, info
 * events, buffering percent, seek completion, and video size with its sample aspect ratio as
 * numerator and denominator.
 */
package com.evmeto.sdk.player.listener;

import com.evmeto.lib.player.IMediaPlayer;

/**
 * Events of a player, as DYMediaPlayer hands them on.
 */
public interface MediaPlayerListener {
    void onPrepared(IMediaPlayer mp);

    void onError(IMediaPlayer mp, int what, int extra);

    void onCompletion(IMediaPlayer mp);

    void onInfo(IMediaPlayer mp, int what, int extra);

    void onBufferingUpdate(IMediaPlayer mp, int percent);

    void onSeekComplete(IMediaPlayer mp);

    void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
}
