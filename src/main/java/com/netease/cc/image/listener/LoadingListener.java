/*
 * Callbacks for an image load starting, completing with a bitmap, or failing.
 */
package com.netease.cc.image.listener;

import android.graphics.Bitmap;
import android.view.View;

public interface LoadingListener {

  void onLoadingStarted();

  void onLoadingComplete(String imageUri, Bitmap loadedImage);

  void onLoadingFailed(String imageUri, View view);
}
