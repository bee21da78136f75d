package com.netease.cc.image.imageloader;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** Image loading listener with empty callbacks; override the ones needed. */
public class LoadingListenerAdapter extends SimpleImageLoadingListener {
}
