/*
 * Implements every LoadingListener callback as a no-op, so subclasses override only what they
 * need.
 */
package com.netease.cc.image.listener;

import android.graphics.Bitmap;
import android.view.View;

public class EmptyLoadingListener implements LoadingListener {

  @Override
  public void onLoadingStarted() {

  }

  @Override
  public void onLoadingComplete(String imageUri, Bitmap loadedImage) {

  }

  @Override
  public void onLoadingFailed(String imageUri, View view) {

  }
}
