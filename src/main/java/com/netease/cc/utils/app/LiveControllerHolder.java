/*
 * Holds a replaceable provider for the live controller and forwards readiness, controller lookup
 * and release to it. When no provider is set, it falls back to not ready, a null controller, and a
 * release that does nothing.
 */
package com.netease.cc.utils.app;

import com.netease.cc.controller.login.callback.StatusCallback;

/**
 * 直播的控制器
 */
public final class LiveControllerHolder {

    /**
     * 提供直播控制器
     */
    public interface LiveControllerProvider {
        boolean isReady();

        StatusCallback getController();

        void release();
    }

    /**
     * Null until setProvider is called; every accessor checks it before forwarding.
     */
    private static LiveControllerProvider provider;

    /***
     * 设置直播控制器提供者
     */
    public static void setProvider(LiveControllerProvider lcProvider) {
        provider = lcProvider;
    }
    
    public static boolean isReady() {
    	if(provider != null) {
    		return provider.isReady();
    	}
    	return false;
    }

    /***
     * 获取直播控制器
     */
    public static StatusCallback getController() {
        if (provider != null) {
            return provider.getController();
        }
        return null;
    }

    public static void release() {
        if (provider != null) {
            provider.release();
        }
    }

}
