package com.evmeto.lib.foreback;

/**
 * Package-private; code outside this package implements it by extending BaseForeback.
 */
interface IForeback {

    /**
     * 获取类的名字。标记用
     */
    String getName();

    /**
     * 进入前台时候的 回调
     */
    void onForeground();

    /**
     * 进入后台时候的 回调
     */
    void onBackground();
}
