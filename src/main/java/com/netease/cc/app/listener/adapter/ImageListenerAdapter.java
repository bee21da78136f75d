package com.netease.cc.app.listener.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.netease.cc.image.listener.LoadingListener;

/**
 * 图片加载回调监听器适配器
 */
public final class ImageListenerAdapter {

    /**
     * 创建图片加载监听器 ImageLoadingListener
     *
     * @param listener 图片加载回调
     * @return ImageLoadingListener，listener 为 null 时返回 null
     */
    public final ImageLoadingListener createListener(final LoadingListener listener) {
        if (listener == null) {
            return null;
        }
        return new ImageLoadingListener() {
            @Override
            public final void onLoadingFailed(String s, View view,
                                              FailReason failReason) {
                listener.onLoadingFailed(s, view);
            }

            @Override
            public final void onLoadingComplete(String s, View view,
                                                Bitmap bitmap) {
                listener.onLoadingComplete(s, bitmap);
            }

            @Override
            public final void onLoadingCancelled(String s, View view) {
                listener.onLoadingFailed(s, view);
            }

            @Override
            public final void onLoadingStarted(String s, View view) {
                listener.onLoadingStarted();
            }
        };
    }
}
