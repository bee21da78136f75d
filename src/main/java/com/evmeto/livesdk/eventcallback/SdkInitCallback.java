/*
 * Listener type told whether SDK initialization succeeded or failed, through
 * DySdkInitCallbackAgent.
 */
package com.evmeto.livesdk.eventcallback;

/**
 * @describe sdk初始化流程
 */
public interface SdkInitCallback extends DYBaseCallback {

    String desc = "初始化事件";

    /**
     * 初始化成功
     */
    void initSuccess();


    /**
     * 初始化失败
     */
    void initFailed();


}
