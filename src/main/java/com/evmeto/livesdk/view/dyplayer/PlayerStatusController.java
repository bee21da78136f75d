package com.evmeto.livesdk.view.dyplayer;

/**
 * description: 显示播放器父布局状态View接口
 */

public interface PlayerStatusController {

    /**
     * 隐藏加载视图
     */
    void hideLoadView();

    /**
     * 显示加载视图
     */
    void showLoading();

    /**
     * 显示重试视图
     */
    void showRetry(boolean isNetworkError);
}
