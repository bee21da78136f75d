/*
 * Holds the shared display presets for the image loader and a helper that shows a URL with
 * placeholder drawables. A static block builds the presets once, when the class loads: a fade
 * displayer for network loads, two ImageOptions variants, and two library option sets in which
 * cachedOptions extends simpleOptions. Per-call options are built by cloning simpleOptions, so the
 * presets themselves stay unchanged.
 */
package com.netease.cc.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.netease.ccrecordlivesdk.R;
import com.netease.cc.app.listener.ImageListenerFactory;
import com.netease.cc.image.options.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.util.List;

class ImageDisplayer {

  private static SparseArray<List<ImageAware>> pendingViews = new SparseArray<>(16);

  private static boolean initialized;

  /**
   * Fades bitmaps fetched from the network from half to full opacity over 200 ms, while memory or
   * disk hits appear at once. clearAnimation stops a fade that is still running on a reused view.
   */
  private static final BitmapDisplayer fadeDisplayer = new BitmapDisplayer() {
    @Override
    public final void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
      final ImageView imageView = (ImageView) imageAware.getWrappedView();
      if (imageView != null) {
        if (loadedFrom == LoadedFrom.NETWORK) {
          final AlphaAnimation animation = new AlphaAnimation(0.5f, 1);
          animation.setDuration(200);
          imageView.clearAnimation();
          imageView.startAnimation(animation);
        }

        imageView.setImageBitmap(bitmap);
      }
    }
  };

  /**
   * simpleOptions only sets RGB_565 and the fade. cachedOptions adds default_image for empty and
   * failed loads, power-of-2 downsampling, memory and disk caching, and EXIF handling.
   */
  protected static final DisplayImageOptions simpleOptions;
  protected static final DisplayImageOptions cachedOptions;

  protected static final ImageOptions baseOptions;
  protected static final ImageOptions defaultImageOptions;

  static {
    ImageOptions.Builder baseBuilder = new ImageOptions.Builder().
        setBitmapConfig(Bitmap.Config.RGB_565);
    if (fadeDisplayer == null) {
      throw new IllegalArgumentException("displayer can't be null");
    }
    // Assigned directly because the Builder exposes the displayer as a public field without a
    // setter.
    baseBuilder.displayer = fadeDisplayer;
    baseOptions = baseBuilder.build();

    // copy every value of baseOptions, then override the defaults below
    ImageOptions.Builder defaultBuilder = new ImageOptions.Builder();
    defaultBuilder.loadingResId = baseOptions.loadingResId;
    defaultBuilder.emptyUriResId = baseOptions.emptyUriResId;
    defaultBuilder.failResId = baseOptions.failResId;
    defaultBuilder.loadingDrawable = baseOptions.loadingDrawable;
    defaultBuilder.emptyUriDrawable = baseOptions.emptyUriDrawable;
    defaultBuilder.failDrawable = baseOptions.failDrawable;
    defaultBuilder.cacheInMemory = baseOptions.cacheInMemory;
    defaultBuilder.cacheOnDisk = baseOptions.cacheOnDisk;
    defaultBuilder.scaleType = baseOptions.scaleType;
    defaultBuilder.decodingOptions = baseOptions.decodingOptions;
    defaultBuilder.considerExifParams = baseOptions.considerExifParams;
    defaultBuilder.preProcessor = baseOptions.preProcessor;
    defaultBuilder.postProcessor = baseOptions.postProcessor;
    defaultBuilder.displayer = baseOptions.displayer;
    defaultBuilder.emptyUriResId = R.drawable.default_image;
    defaultBuilder.failResId = R.drawable.default_image;
    // 2 is also the Builder's starting value, so this restates it.
    defaultBuilder.scaleType = 2;
    defaultBuilder.cacheInMemory = true;
    defaultBuilder.cacheOnDisk = true;
    defaultBuilder.considerExifParams = true;
    // decodingOptions was copied by reference, so this writes RGB_565 into the same Options object
    // that baseOptions holds, which already carries that value.
    defaultImageOptions = defaultBuilder.
        setBitmapConfig(Bitmap.Config.RGB_565).
        build();

    simpleOptions = new DisplayImageOptions.Builder().
        bitmapConfig(Bitmap.Config.RGB_565).
        displayer(fadeDisplayer).
        build();

    cachedOptions = new DisplayImageOptions.Builder().
        cloneFrom(simpleOptions).
        showImageForEmptyUri(R.drawable.default_image).
        showImageOnFail(R.drawable.default_image).
        imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).
        cacheInMemory(true).
        cacheOnDisk(true).
        considerExifParams(true).
        bitmapConfig(Bitmap.Config.RGB_565).
        build();
  }


  /**
   * Shows url in imageView with cached, downsampled, EXIF-aware loading. It uses placeholderResId
   * while loading and failedResId for both an empty URL and a failed load. A null view returns
   * before any resource lookup.
   */
  public static void displayWithPlaceholders(String url, ImageView imageView, int placeholderResId, int failedResId) {
    if (imageView == null) {
      return;
    }
    Context context = imageView.getContext();
    Drawable placeholder = null;
    Drawable failed = null;
    // An id of 0 or less skips the lookup and leaves that drawable null.
    if (placeholderResId > 0) {
      placeholder = context.getResources().getDrawable(placeholderResId);
    }
    if (failedResId > 0) {
      failed = context.getResources().getDrawable(failedResId);
    }
    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().
        cloneFrom(ImageDisplayer.simpleOptions).
        showImageOnLoading(placeholder).
        showImageForEmptyUri(failed).
        showImageOnFail(failed).
        cacheInMemory(true).
        cacheOnDisk(true).
        imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).
        considerExifParams(true);
    // The listener comes from ImageListenerFactory, with no caller listener passed in.
    ImageLoader.getInstance().displayImage(url, imageView, builder.build(), ImageListenerFactory.createListener(null));
  }
}
