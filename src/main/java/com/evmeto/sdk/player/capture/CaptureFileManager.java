/*
 * Writes captured player frames as JPEGs into a cache directory and later merges them into one GIF
 * file, both under DYFileUtils.getRootDir(). saveSingleFrame takes one bitmap at a time, counts
 * consecutive null bitmaps and writes each frame after the first on the RxJava io scheduler,
 * naming it with a timestamp and frame index. compositeGifImage raises the merging flag, which
 * makes saveSingleFrame ignore further frames. It then decodes the cached JPEGs in name order into
 * a GifEncoder on an io thread and deletes every decoded frame file except the first. clearCache
 * empties both the JPEG cache and the GIF output directory before a new capture.
 */
package com.evmeto.sdk.player.capture;

import static com.evmeto.sdk.player.capture.CaptureConstants.CACHE_DIR;
import static com.evmeto.sdk.player.capture.CaptureConstants.FILE_DIR;
import static com.evmeto.sdk.player.capture.CaptureConstants.GIF_FRAME_RATE;
import static com.evmeto.sdk.player.capture.CaptureConstants.JPEG_QUALITY;
import static com.evmeto.sdk.player.capture.CaptureConstants.MAX_LOST_FRAMES;
import static com.evmeto.sdk.player.capture.CaptureConstants.TAG;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evmeto.lib.dylog.DYLogSdk;
import com.evmeto.lib.utils.DYFileUtils;
import com.orhanobut.logger.MasterLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

class CaptureFileManager {
    /**
     * Count of consecutive null bitmaps; any non-null bitmap resets it to zero, and reaching
     * MAX_LOST_FRAMES ends the recording.
     */
    private int lostFrames = 0;
    /**
     * Number of the last frame accepted by saveSingleFrame, starting at 1 and written into each
     * JPEG name; it is reset after a successful merge and by GifCapture on release.
     */
    private int frameIndex = 0;

    /**
     * Raised while a GIF is being merged so frames that arrive meanwhile are not written into the
     * cache being read; it is read on the thread calling saveSingleFrame and cleared on io
     * threads.
     */
    private AtomicBoolean merging = new AtomicBoolean(false);
    /**
     * Encoder of the latest merge, kept so finishGifEncoding can finish it when a capture is
     * cancelled.
     */
    private GifEncoder encoder;

    /**
     * @param bitmap 图片资源
     * @return 连续丢帧达到上限时返回 true，需取消录制
     */
    boolean saveSingleFrame(final Bitmap bitmap) {
        // While merging, frames are dropped without touching lostFrames or frameIndex, and false
        // is returned so the caller does not cancel.
        if (merging != null && merging.get()) {
            DYLogSdk.debug(TAG, "CaptureFileManager saveSingleFrame is gifMerging; return");
            return false;
        }
        DYLogSdk.debug(TAG, "CaptureFileManager saveSingleFrame");
        // Only consecutive nulls count: with MAX_LOST_FRAMES of 2, the sequence null, bitmap, null
        // leaves the count at 1, while null, null reaches 2 and returns true.
        if (bitmap == null) {
            lostFrames++;
        } else {
            lostFrames = 0;
        }
        if (lostFrames >= MAX_LOST_FRAMES) {
            DYLogSdk.debug(TAG, "CaptureFileManager lostIimes reach limit, cancel");
            return true;
        }
        // The index also advances for a single null bitmap, so that frame's number never appears
        // in a file name.
        frameIndex++;
        // Writing moves to the io scheduler so JPEG compression does not run on the thread that
        // delivers bitmaps; the closure keeps the bitmap until it is written.
        Observable.just(frameIndex)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Integer>() {

                    @Override
                    public void call(Integer integer) {
                        // Frame index 1 of each recording is never written, so the earliest
                        // possible cached file carries index 2.
                        if (integer == 1) {
                            DYLogSdk.debug(TAG, "CaptureFileManager outputBitmap drop first");
                            return;
                        }
                        if (bitmap == null) {
                            return;
                        }
                        outputBitmap(bitmap, integer);
                        DYLogSdk.debug(TAG, "CaptureFileManager outputBitmap succ");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DYLogSdk.info(TAG, "CaptureFileManager outputBitmap fail:");
                    }
                });
        return false;
    }

    /**
     * 写入单帧图片到缓存目录
     *
     * @param bmp 位图资源
     */
    private void outputBitmap(Bitmap bmp, int index) {
        DYLogSdk.debug(TAG, "CaptureFileManager outputBitmap 开始写入单帧图片");
        FileOutputStream fos = null;
        try {
            // The name is the write time in milliseconds, an underscore and the frame index,
            // ending in _3.jpg for frame 3; sortFiles orders frames by this leading timestamp.
            String imgName = System.currentTimeMillis() + "_" + index + ".jpg";
            File dir = new File(DYFileUtils.getRootDir(), CACHE_DIR);
            if (!dir.exists()) {
                // If the directory cannot be created the frame is lost; lostFrames is not raised,
                // because it only counts null bitmaps.
                if (!dir.mkdirs()) {
                    DYLogSdk.info(TAG, "CaptureFileManager outputBitmap 创建目录失败");
                    return;
                }
            }
            File file = new File(dir.getAbsolutePath(), imgName);
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
            fos.flush();
            fos.close();
            DYLogSdk.debug(TAG, "CaptureFileManager outputBitmap 开始写入单帧图片完成");
        } catch (Exception e) {
            if (MasterLog.isDebug()) e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    if (MasterLog.isDebug()) e.printStackTrace();
                }
            }
        }
    }

    /**
     * 重置帧索引
     */
    public void resetFrameIndex() {
        frameIndex = 0;
    }

    /**
     * Deletes on an io thread, then emits one empty string and completes on the main thread;
     * GifCapture starts the reader only once this value arrives.
     */
    public Observable<String> clearCache() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                cleanPicCache();
                cleanGifCache();
                subscriber.onNext("");
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Deletes the entries directly inside the JPEG cache; a failed delete only logs false, and any
     * exception while listing or deleting is caught and logged, so clearCache still emits.
     */
    private void cleanPicCache() {
        try {
            File cacheDir = new File(DYFileUtils.getRootDir(), CACHE_DIR);
            if (cacheDir.exists()) {
                File[] listFiles = cacheDir.listFiles();
                for (File f : listFiles) {
                    if (f != null) {
                        boolean isSucc = f.delete();
                        DYLogSdk.debug(TAG, "CaptureFileManager cleanPicCache result:" + isSucc);

                    }
                }
            }
        } catch (Exception e) {
            DYLogSdk.info(TAG, "CaptureFileManager cleanPicCache fail:" + e.getMessage());
        }
    }

    /**
     * Does the same as cleanPicCache for the GIF output directory, so GIF files from earlier
     * recordings are removed when a new capture starts.
     */
    private void cleanGifCache() {
        try {
            File cacheDir = new File(DYFileUtils.getRootDir(), FILE_DIR);
            if (cacheDir.exists()) {
                File[] listFiles = cacheDir.listFiles();
                for (File f : listFiles) {
                    if (f != null) {
                        boolean isSucc = f.delete();
                        DYLogSdk.debug(TAG, "CaptureFileManager cleanGifCache result:" + isSucc);
                    }
                }
            }
        } catch (Exception e) {
            DYLogSdk.info(TAG, "CaptureFileManager cleanPicCache fail:" + e.getMessage());
        }
    }

    /**
     * 将多张jpg文件转换成gif图片
     */
    Observable<String> compositeGifImage() {
        // The flag is raised when this method is called, not when the observable is subscribed, so
        // frame saving stops at once.
        if (merging != null) {
            merging.set(true);
        }
        DYLogSdk.debug(TAG, "CaptureFileManager compositeGifImage");
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    DYLogSdk.debug(TAG, "CaptureFileManager compositeGifImage 开始合成gif");
                    String result = handleGif();
                    DYLogSdk.debug(TAG, "CaptureFileManager compositeGifImage 合成gif成功");
                    resetFrameIndex();
                    subscriber.onNext(result);
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                // The flag is cleared after both success and failure, so later saveSingleFrame
                // calls write frames again; doOnError clears it as well on the error path.
                if (merging != null) {
                    merging.set(false);
                }
                subscriber.onCompleted();
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (merging != null) {
                    merging.set(false);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Builds the GIF synchronously on the io thread and returns its absolute path; it throws when
     * the cache holds no frames or the output directory cannot be created.
     */
    private String handleGif() throws Exception {
        encoder = new GifEncoder();
        encoder.setFrameRate(GIF_FRAME_RATE);
        encoder.setRepeat(0);

        File dir = new File(DYFileUtils.getRootDir(), CACHE_DIR);
        File[] files = dir.listFiles();
        // An empty cache, or a listing that returns null, fails the merge with
        // FileNotFoundException, which reaches the subscriber as onError.
        if (files == null || files.length <= 0) {
            DYLogSdk.info(TAG, "CaptureFileManager handleGif 没有缓存好的单帧图片，无法合成gif");
            throw new FileNotFoundException("没有缓存好的单帧图片，无法合成gif");
        }

        File cacheDirFile = new File(DYFileUtils.getRootDir(), FILE_DIR);
        if (!cacheDirFile.exists()) {
            if (!cacheDirFile.mkdirs()) {
                throw new FileNotFoundException("创建目录失败");
            }
        }
        File oFile = new File(cacheDirFile, System.currentTimeMillis() + ".gif");
        encoder.start(new FileOutputStream(oFile));

        // Names start with the write timestamp, so sorting by name puts frames in the order they
        // were written.
        files = sortFiles(files);
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
            // A file that fails to decode is neither added to the GIF nor deleted.
            if (b != null) {
                encoder.addFrame(b);
                // The first sorted file stays on disk because GifCapture.completeCapture has
                // already passed its path to onFirstFrame; every other decoded frame is deleted
                // once added.
                if (i != 0) {
                    DYLogSdk.debug(TAG, "CaptureFileManager handleGif 添加一张图片到gif；deleted: " + file.delete());
                }
            }
        }
        encoder.closeStream = true;
        encoder.finish();

        return oFile.getAbsolutePath();
    }

    /**
     * Directories sort before files, then entries sort by name; Arrays.asList is backed by the
     * given array, so the input array is reordered in place as well as copied into the returned
     * array.
     */
    static File[] sortFiles(File[] files) {
        List<File> fileList = Arrays.asList(files);
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                if (file1.isDirectory() && file2.isFile())
                    return -1;
                if (file1.isFile() && file2.isDirectory())
                    return 1;
                return file1.getName().compareTo(file2.getName());
            }
        });
        return fileList.toArray(new File[0]);
    }

    /**
     * Called on cancel to finish the encoder of the latest merge; it does nothing if no merge has
     * ever started.
     */
    void finishGifEncoding() {
        if (encoder != null) {
            encoder.closeStream = true;
            encoder.finish();
        }
    }

}
