package com.netease.ccrlsdk.live.interceptor;

/**
 * 直播流程接口
 */
public interface OpenLiveInterceptor {

    interface ChainCallback {
        /**
         * 执行流程
         */
        void proceed();

        /**
         * 流程执行失败
         */
        void fail(String reason,boolean showToast,boolean reportFailure);

        /**
         * 流程执行完毕
         */
        void succeed();
    }


    /**
     * Each step ends by calling proceed, fail or succeed on chain.
     */
    /** A listener of the chain, as the start screens write it. */
    interface OpenLiveChainListener extends OpenLiveInterceptorChain.OpenLiveChainListener {
    }

    void intercept(ChainCallback chain);
    void cancel();

}
