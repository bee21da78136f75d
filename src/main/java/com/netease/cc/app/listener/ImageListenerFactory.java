/*
 * Gives callers a static entry point that turns the app's LoadingListener into the image loader's
 * ImageLoadingListener by delegating to a new ImageListenerAdapter; a null listener yields null.
 */
package com.netease.cc.app.listener;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.netease.cc.image.listener.LoadingListener;
import com.netease.cc.app.listener.adapter.ImageListenerAdapter;

/**
 * 图片加载回调监听器工厂类
 */
public final class ImageListenerFactory {

    /**
     * 创建图片加载回调监听器
     *
     * @param listener 图片加载回调
     * @return ImageLoadingListener
     */
    public static ImageLoadingListener createListener(LoadingListener listener) {
        return new ImageListenerAdapter().createListener(listener);
    }

}
