/*
 * Configures the shared Universal Image Loader singleton and offers entry points that load or
 * display images with the presets inherited from ImageDisplayer. initialize must run before the
 * other methods, since they all go through ImageLoader.getInstance(), which needs a configuration.
 * loadBitmap wraps a single load in an RxJava Observable for callers that want the bitmap rather
 * than a view.
 */
package com.netease.cc.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.constants.api.AppConstants;
import com.netease.cc.app.listener.ImageListenerFactory;
import com.netease.cc.app.imageloader.HeaderImageDownloader;
import com.netease.cc.image.imageloader.LoadingListenerAdapter;
import com.netease.cc.image.listener.EmptyLoadingListener;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DeviceInfo;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageLoaderManager extends ImageDisplayer {

  private static Map<String, Object> extras = new HashMap<>();

  public static void initialize(final String tag) {
    // 初始化通用图片加载
    File imagesCacheDir = null;
    // A disk cache folder is set up only when the SD card is mounted. A failed mkdirs is logged,
    // but the folder is still checked, and if it cannot be both read and written no disk cache is
    // configured here.
    if (DeviceInfo.isSdCardMounted()) {
      imagesCacheDir = new File(AppConstants.BASE_DIRECTORY + "/images");
      if (!imagesCacheDir.isDirectory() || !imagesCacheDir.exists()) {
        if (!imagesCacheDir.mkdirs()) {
          CLog.w(tag, "new IMAGES_DIRECTORY failed!");
        }
      }
      if (!imagesCacheDir.canRead() || !imagesCacheDir.canWrite()) {
        imagesCacheDir = null;
      }
    }

    // 使用基于application的Context, 可以避免内存泄露
    ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(AppContextHolder.getApplication());
    builder.threadPriority(Thread.NORM_PRIORITY);
    if (imagesCacheDir != null) {
      // HashCodeFileNameGenerator 将图片的Url转换为文件名
      LruDiskCache diskCache = null;
      try {
        // Capped at 50 * 1024 * 1024 = 52,428,800 bytes; a thrown error is only logged.
        diskCache = new LruDiskCache(imagesCacheDir, new HashCodeFileNameGenerator(),
            50 * 1024 * 1024);
      } catch (Exception e) {
        CLog.e(tag, "new LruDiskCache error", e);
      }
      builder.diskCache(diskCache);
    }

    // Queued tasks run in the order they were submitted.
    builder.tasksProcessingOrder(QueueProcessingType.FIFO);
    // The downloader is given the app version string and the device serial before it is installed
    // into the configuration.
    HeaderImageDownloader headerImageDownloader = new HeaderImageDownloader(AppContextHolder.getApplication());
    AppContextHolder.getApplication();
    String version = DeviceInfo.getVersionString();
    String devSN = AppConfig.getDeviceSN();
    headerImageDownloader.appVersion = version;
    headerImageDownloader.deviceId = devSN;
    builder.imageDownloader(headerImageDownloader);
    // 额外加载的选项
    builder.memoryCacheExtraOptions(480, 800);
    // 设置线程池的大小
    builder.threadPoolSize(3);

    // The memory cache is capped at 8 * 1024 * 1024 = 8,388,608 bytes with least-recently-used
    // eviction, and only one decoded size per URL is kept.
    builder.memoryCache(new LRULimitedMemoryCache(8 * 1024 * 1024));
    builder.memoryCacheSize(8 * 1024 * 1024);
    builder.denyCacheImageMultipleSizesInMemory();

    // 为UIL配置参数
    ImageLoaderConfiguration configuration = builder.build();
    ImageLoader.getInstance().init(configuration);
    // 关闭日志
    L.writeLogs(false);
  }

  /**
   * Loads uri with cachedOptions and no view; the caller's listener reaches the loader wrapped by
   * ImageListenerFactory.
   */
  public static void loadImage(String uri, EmptyLoadingListener loadingListener) {
    ImageLoader.getInstance().
        loadImage(uri, cachedOptions, ImageListenerFactory.createListener(loadingListener));
  }

  /**
   * Uses cachedOptions, so empty or failed URLs show default_image.
   */
  public static void displayImage(String uri, ImageView imageView) {
    ImageLoader.getInstance().displayImage(uri, imageView, cachedOptions);
  }

  /**
   * Works like cachedOptions, except that resId replaces default_image and also shows while
   * loading; no listener is attached.
   */
  public static void displayImageWithResId(ImageView imageView, String imageUrl, int resId) {

    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().
        cloneFrom(ImageDisplayer.simpleOptions).
        imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).
        showImageOnLoading(resId).
        showImageForEmptyUri(resId).
        showImageOnFail(resId).
        cacheInMemory(true).
        cacheOnDisk(true).
        considerExifParams(true);
    ImageLoader.getInstance().displayImage(imageUrl, imageView, builder.build(), null);
  }

  /**
   * Each subscription starts its own load on the io scheduler, and nothing starts until something
   * subscribes. A successful load emits the bitmap and completes, a failure ends with the
   * FailReason cause as the error, and a cancelled load completes without emitting.
   */
  public static Observable<Bitmap> loadBitmap(final String url) {
    return Observable.create(new ObservableOnSubscribe<Bitmap>() {
      @Override
      public void subscribe(final ObservableEmitter<Bitmap> emitter) {
        ImageLoader.getInstance().loadImage(url, null, cachedOptions, new LoadingListenerAdapter() {
          @Override
          public void onLoadingFailed(String imageUrl, View view, FailReason failReason) {
            emitter.onError(failReason.getCause());
          }

          @Override
          public void onLoadingComplete(String imageUrl, View view, Bitmap bitmap) {
            if (bitmap == null) {
              CLog.d("GameHighlight", "url:%s empty", imageUrl);
            }
            emitter.onNext(bitmap);
            emitter.onComplete();
          }

          @Override
          public void onLoadingCancelled(String imageUrl, View view) {
            emitter.onComplete();
          }
        });
      }
    }).subscribeOn(Schedulers.io());
  }
}
