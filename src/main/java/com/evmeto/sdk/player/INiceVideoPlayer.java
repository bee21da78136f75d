/*
 * Declares the playback contract for a video player: setting a data source with headers,
 * prepareAsync, then start, pause, stop, reset and destroy. It also covers position, duration and
 * buffer queries, state checks, speed and volume control, surface release and screen-mode checks.
 * Only the interface is given; each implementation defines the behaviour.
 */
package com.evmeto.sdk.player;

import java.util.Map;

/**
 * Description: 播放器抽象。
 */

public interface INiceVideoPlayer {

    float adjustSpeed(float speed);

    /**
     * 开始播放
     */
    void start();


    /**
     * 暂停播放
     */
    void pause();

    void setVolume(float left, float right);

    void setLooping(boolean isLooping);

    /**
     * 停止播放
     */
    void stop();

    /**
     * 重置播放器
     */
    void reset();

    /**
     * 获取当前的播放位置
     */
    int getCurrentPosition();

    /**
     * 获取视频总时长
     */
    int getDuration();

    /**
     * seek到xx毫秒的位置
     */
    void seekTo(long time);

    /**
     * 获取当前视频的缓冲百分比
     */
    int getBufferPercentage();

    /**
     * 是否处于播放中
     */
    boolean isPlaying();

    /**
     * 是否处于可播放的非错误状态
     */
    boolean isPlayable();

    /**
     * 是否处于初始化完成、可start
     */
    boolean isPrepared();

    boolean isPaused();

    boolean isCompleted();

    boolean isBuffering();

    boolean isError();

    /**
     * 设置要播放的url及请求头
     */
    void setDataSource(String url, Map<String, String> headers);

    void setSpeed(float tempSpeed);

    void setBufferDuration(long bufferDuration);
    /**
     * 获取视频播放地址
     */
    String getUrl();

    boolean isFullScreen();

    boolean isTinyWindow();

    boolean isNormalScreen();

    int getMaxVolume();

    int getVolume();

    /**
     * A single-value volume setter, separate from the float left and right pair; getVolume and
     * getMaxVolume return the same kind of int value.
     */
    void setVolume(int volume);

    void destroy();

    boolean isReleased();

    void releaseSurface();

    void prepareAsync();

    /**
     * 是否仅播放音频
     */
    boolean isAudioOnly();

    /**
     * 是否静音
     */
    boolean isMuted();

    /**
     * 是否使用硬件解码
     */
    boolean isHardwareDecodeEnabled();

    public long getTcpSpeed();
}
