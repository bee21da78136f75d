/*
 * Declares the listener type for anchor broadcast state changes; DyAnchorStateCallbackAgent
 * dispatches each method to every registered implementation.
 */
package com.evmeto.livesdk.eventcallback;

/**
 * @describe 这部分是主播操作手机引起的状态改变处理
 */
public interface DyAnchorStateCallback extends DYBaseCallback {


    /**
     * Interface fields are implicitly static constants, so implementers inherit desc.
     */
    String desc = "与主播相关的状态回调";
    /**
     * 点击开播按钮的时候触发
     */
    void onStartBroadClick();

    /***
     * 当主播开播成功的时候触发回调
     */
    void onStartBroadCastSuccess();

    /**
     * 当开播失败之后触发回调
     */
    void onStartBroadFailed();


    /**
     * 主播暂停直播
     */
    void onAnchorPause(boolean isFront);

    /**
     * 主播关闭直播间的语音
     */
    void onAnchorMute(boolean isMute);

    /**
     * 主播结束直播的时候触发
     */
    void onAnchorEndBroadCast();
}
