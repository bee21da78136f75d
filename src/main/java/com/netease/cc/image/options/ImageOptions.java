/*
 * Immutable image display settings, filled through a Builder whose fields are public: callers
 * assign fields directly or use setBitmapConfig, then build copies each field into the final
 * fields. References are copied as they are, so the decodingOptions object and the drawables are
 * shared between a builder and the options built from it.
 */
package com.netease.cc.image.options;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.netease.cc.app.marker.Marker;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public final class ImageOptions {

  public final int loadingResId;
  public final int emptyUriResId;
  public final int failResId;

  public final Drawable loadingDrawable;
  public final Drawable emptyUriDrawable;
  public final Drawable failDrawable;

  public final boolean cacheInMemory;
  public final boolean cacheOnDisk;

  public final int scaleType;
  public final BitmapFactory.Options decodingOptions;
  public final boolean considerExifParams;

  public final Marker preProcessor;
  public final Marker postProcessor;
  public final BitmapDisplayer displayer;

  /**
   * Private, so instances only come from Builder.build.
   */
  private ImageOptions(Builder builder) {
    loadingResId = builder.loadingResId;
    emptyUriResId = builder.emptyUriResId;
    failResId = builder.failResId;
    loadingDrawable = builder.loadingDrawable;
    emptyUriDrawable = builder.emptyUriDrawable;
    failDrawable = builder.failDrawable;
    cacheInMemory = builder.cacheInMemory;
    cacheOnDisk = builder.cacheOnDisk;
    scaleType = builder.scaleType;
    decodingOptions = builder.decodingOptions;
    considerExifParams = builder.considerExifParams;
    preProcessor = builder.preProcessor;
    postProcessor = builder.postProcessor;
    displayer = builder.displayer;

  }

  public static final class Builder {

    public int loadingResId = 0;
    public int emptyUriResId = 0;
    public int failResId = 0;

    public Drawable loadingDrawable = null;
    public Drawable emptyUriDrawable = null;
    public Drawable failDrawable = null;

    public boolean cacheInMemory = false;
    public boolean cacheOnDisk = false;

    public int scaleType = 2;
    /**
     * Each new builder gets its own Options object, and setBitmapConfig writes into whatever
     * object this field holds at the time.
     */
    public BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
    public boolean considerExifParams = false;

    public Marker preProcessor = null;
    public Marker postProcessor = null;
    /**
     * Starts with the library's default displayer unless replaced.
     */
    public BitmapDisplayer displayer = DefaultConfigurationFactory.createBitmapDisplayer();

    /**
     * Rejects null with IllegalArgumentException; otherwise returns this so calls can be chained.
     */
    public Builder setBitmapConfig(Bitmap.Config bitmapConfig) {
      if (bitmapConfig == null) {
        throw new IllegalArgumentException("bitmapConfig can't be null");
      } else {
        this.decodingOptions.inPreferredConfig = bitmapConfig;
        return this;
      }
    }

    public final ImageOptions build() {
      return new ImageOptions(this);
    }

  }
}
