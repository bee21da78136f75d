/*
 * Records a short animated GIF from the player's rendered frames by driving a PixelsReader and a
 * CaptureFileManager. init creates the reader for the frame buffer size, and startCapture clears
 * old caches before it starts the reader. Each saveFrame call, throttled to one every
 * FRAME_INTERVAL_MS, asks the reader for pixels; the resulting bitmap comes back through
 * onBitmapCreated, and the file manager caches it. completeCapture reports the first cached frame,
 * stops reading, merges the cache into a GIF and reports its path or the failure. A non-null
 * captureCallback marks an active recording, and release clears it along with the other
 * per-recording state.
 */
package com.evmeto.sdk.player.capture;

import static com.evmeto.sdk.player.capture.CaptureConstants.CACHE_DIR;
import static com.evmeto.sdk.player.capture.CaptureConstants.FRAME_INTERVAL_MS;
import static com.evmeto.sdk.player.capture.CaptureConstants.TAG;

import android.graphics.Bitmap;

import com.evmeto.lib.dylog.DYLogSdk;
import com.evmeto.lib.utils.DYFileUtils;

import java.io.File;
import java.nio.ByteBuffer;

import rx.Subscription;
import rx.functions.Action1;

public class GifCapture implements ICapture, PixelsReader.Callback {

    private PixelsReader pixelsReader;
    // 上一次截帧的时间
    private long lastFrameTime;
    private IStartCaptureCallback captureCallback; // 开始截取回调
    private CaptureFileManager fileManager;
    /**
     * True from the start of a completion until release; it blocks a second completion and further
     * frame requests.
     */
    private boolean completing;
    /**
     * Subscription of the running GIF merge, unsubscribed on cancel or before a new merge begins.
     */
    private Subscription saveSubscription;
    private Subscription clearSubscription;

    @Override
    public void startCapture(final IStartCaptureCallback callback, int width, int height) {
        // A non-null captureCallback means a recording is running; it is set only after the cache
        // clear has finished.
        if (captureCallback != null) {
            callback.onError(5, "已经在录制了...");
            return;
        }
        if (fileManager == null) {
            fileManager = new CaptureFileManager();
        }
        // The reader starts only after both cache directories are emptied, so frames from an
        // earlier recording never enter this GIF; pixelsReader is used here without a null check,
        // so init must have run first.
        clearSubscription = fileManager.clearCache()
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        captureCallback = callback;
                        pixelsReader.setCallback(GifCapture.this);
                        pixelsReader.start();
                        callback.onStarted();
                        DYLogSdk.debug("Player", "GifCapture startCapture start...");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onError(7, "请稍后重试");
                    }
                });
    }

    @Override
    public void cancelCapture() {
        // release stops the reader before pending clear and merge work is unsubscribed and any
        // encoder is finished; cached files stay until the next startCapture clears them.
        release();
        if (clearSubscription != null && !clearSubscription.isUnsubscribed()) {
            clearSubscription.unsubscribe();
        }
        if (saveSubscription != null && !saveSubscription.isUnsubscribed()) {
            saveSubscription.unsubscribe();
        }
        if (fileManager != null) {
            fileManager.finishGifEncoding();
        }
        DYLogSdk.debug(TAG, "GifCapture cancelCapture release...");
    }

    @Override
    public void completeCapture(final ICaptureResultCallback resultCallback) {
        DYLogSdk.debug(TAG, "GifCapture completeCapture ...");
        resultCallback.onCompleting();
        // Clearing captureCallback first makes saveFrame ignore frames while the GIF is built.
        captureCallback = null;
        if (fileManager != null) {
            if (completing) {
                resultCallback.onFail("正在生成其他的gif文件");
                return;
            }
            completing = true;
            File dir = new File(DYFileUtils.getRootDir(), CACHE_DIR);
            File[] files = dir.listFiles();
            // The first file by name is the earliest written frame, which handleGif keeps on disk,
            // so this path stays valid after merging.
            if (files != null && files.length > 0) {
                files = CaptureFileManager.sortFiles(files);
                File o = files[0];
                resultCallback.onFirstFrame(o.getAbsolutePath());
            }
            if (saveSubscription != null && !saveSubscription.isUnsubscribed()) {
                saveSubscription.unsubscribe();
            }
            // The reader stops before merging so no new frame requests are made while the cache is
            // read.
            pixelsReader.stop();
            saveSubscription = fileManager.compositeGifImage()
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            if(resultCallback == null){
                                return;
                            }
                            resultCallback.onSuccess(s);
                            // release resets completing, so another recording can be started and
                            // completed afterwards.
                            release();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if(resultCallback == null){
                                return;
                            }
                            resultCallback.onFail(throwable.getMessage());
                            release();
                        }
                    });
        } else {
            // fileManager is only created by startCapture or onBitmapCreated, so null means no
            // capture was ever started.
            resultCallback.onFail("没有截取到播放器画面");
            release();
            DYLogSdk.info(TAG, "GifCapture completeCapture mCaptureFileManager is null");
        }
    }

    @Override
    public void saveFrame() {
        if (pixelsReader == null) {
            return;
        }
        if (captureCallback == null) {
            return;
        }
        if (completing) {
            return;
        }

        long curTime = System.currentTimeMillis();
        // With the last frame at 1000 ms, a call at 1100 ms is skipped because the gap is 100, and
        // one at 1150 ms is accepted; after release lastFrameTime is 0, so the first call always
        // passes.
        if (curTime - lastFrameTime < FRAME_INTERVAL_MS) {
            return;
        }
        lastFrameTime = curTime;
        if (pixelsReader != null) {
            pixelsReader.readPixelsFromPBO(0);
            DYLogSdk.debug(TAG, "GifCapture saveFrame ...");
        } else {
            DYLogSdk.info(TAG, "GifCapture saveFrame : mPixelsReader is null");
        }
    }

    @Override
    public void surfaceDestroyed() {
        DYLogSdk.debug(TAG, "GifCapture surfaceDestoryed ...");
        if (captureCallback != null) {
            captureCallback.onError(2, "播放器销毁了，停止录制");
        }
        release();
    }

    @Override
    public void init(int frameBufferWidth, int frameBufferHeight) {
        DYLogSdk.debug(TAG, "GifCapture init ...");
        // The reader is reused across calls, and only its buffers are rebuilt for the new frame
        // buffer size.
        if (pixelsReader == null) {
            pixelsReader = new PixelsReader();
        }
        pixelsReader.initBuffers(frameBufferWidth, frameBufferHeight);
    }


    @Override
    public void onTimeout() {
        if (captureCallback != null) {
            captureCallback.onError(6, "录制时间过长...");
        }
        release();
    }

    /**
     * Resets per-recording state only: it neither unsubscribes pending work nor deletes cached
     * files, and clearing captureCallback allows a new startCapture.
     */
    private void release() {
        if (pixelsReader != null) {
            pixelsReader.stop();
        }
        captureCallback = null;
        if (fileManager != null) {
            fileManager.resetFrameIndex();
        }
        lastFrameTime = 0L;
        completing = false;

        DYLogSdk.debug(TAG, "GifCapture release ...");
    }

    @Override
    public void onPixelsRead(ByteBuffer handledBuffer, int frameW, int frameH, int drawW, int drawH) {
        DYLogSdk.debug(TAG, "GifCapture onPixelsRead");
    }

    @Override
    public void onBitmapCreated(Bitmap handledBitmap) {
        DYLogSdk.debug(TAG, "GifCapture onBitmapCreated");
        if (fileManager == null) {
            fileManager = new CaptureFileManager();
        }
        // A true result means MAX_LOST_FRAMES null bitmaps arrived in a row, so the recording is
        // ended with an error.
        if (fileManager.saveSingleFrame(handledBitmap)) {
            if (captureCallback != null) {
                captureCallback.onError(3, "多次丢帧，取消录制");
            }
            DYLogSdk.debug(TAG, "GifCapture onBitmapCreated 多次丢帧，取消录制");
            release();
        }
    }

}
