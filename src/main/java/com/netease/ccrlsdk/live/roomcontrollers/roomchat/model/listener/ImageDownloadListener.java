/*
 * Callback that UrlImageSpannable fires once all of its pending image downloads have finished.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.listener;

import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.span.UrlImageSpannable;

/**
 * 表情图片全部下载完成
 */
public interface ImageDownloadListener {
    void onImageDownloadFinish(UrlImageSpannable spanned);
}
