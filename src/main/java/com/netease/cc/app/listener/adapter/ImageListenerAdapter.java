/*
 * Wraps a LoadingListener in an anonymous ImageLoadingListener, narrowing the image loader's four
 * callbacks onto the three the app listener offers.
 */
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
        // No wrapper is built for a null listener, so callers receive null and must cope with it.
        if (listener == null) {
            return null;
        }
        return new ImageLoadingListener() {
            @Override
            public final void onLoadingFailed(String imageUri, View view,
                                              FailReason failReason) {
                // The FailReason is dropped; the app listener only learns the URI and the view.
                listener.onLoadingFailed(imageUri, view);
            }

            @Override
            public final void onLoadingComplete(String imageUri, View view,
                                                Bitmap bitmap) {
                listener.onLoadingComplete(imageUri, bitmap);
            }

            @Override
            public final void onLoadingCancelled(String imageUri, View view) {
                // Cancellation is reported through onLoadingFailed, so the app listener cannot
                // tell a cancelled load from a failed one.
                listener.onLoadingFailed(imageUri, view);
            }

            @Override
            public final void onLoadingStarted(String imageUri, View view) {
                // The URI and view are not forwarded because the app's start callback takes no
                // arguments.
                listener.onLoadingStarted();
            }
        };
    }
}
