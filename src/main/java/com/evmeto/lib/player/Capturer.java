/*
 * Takes a single frame from an ImageReader surface and delivers it as a Bitmap. config() creates
 * the reader and stores size, crop and watermark settings; the caller renders into
 * getInputSurface(); start() runs a thread with its own looper that waits for the first image.
 * That image is copied, trimmed vertically, optionally watermarked, and the reader is then closed
 * and the looper quit. Each capture therefore needs config() before start(), and stop() only
 * suppresses the callback.
 */
package com.evmeto.lib.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.orhanobut.logger.MasterLog;

import java.nio.ByteBuffer;

public class Capturer {
    private static final String TAG = Capturer.class.getName();
    private int mScreenWidth;
    private int mScreenHeight;
    private Rect mCrop;
    private Bitmap mWatermark;
    private Rect mMargin;
    private ImageReader mImageReader;
    private Callback mCallback;
    /**
     * Set by stop() and read only when delivering the result; the capture itself still runs.
     */
    private boolean stopFlag;
    /**
     * Chooses where the watermark is drawn.
     */
    private boolean isMobile;

    public interface Callback {
        void onFinished(Bitmap bitmap);
    }

    private class CaptureThread extends Thread {
        private Handler mHandler;

        @Override
        public void run() {
            // The Handler binds to this thread's looper, so the listener runs here, and loop()
            // blocks until the listener quits it.
            Looper.prepare();
            mHandler = new Handler();
            mImageReader.setOnImageAvailableListener(new Capturer.CaptureThread.ImageAvailableListener(), mHandler);
            Looper.loop();
            // Reached only after the looper quits. This drops the watermark and callback
            // references, unless the callback has already configured the next capture.
            if (mImageReader == null) {
                mWatermark = null;
                mCallback = null;
            }
            MasterLog.d(TAG, "loop finshed");
        }

        private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                MasterLog.i(TAG, "onImageAvailable()");
                Bitmap bitmap = null;
                Image image = null;
                try {
                    image = mImageReader.acquireLatestImage();
                    if (image == null) {
                        return;
                    }
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // Bytes per row beyond the visible pixels, e.g. width 1080, pixelStride 4,
                    // rowStride 4352 gives 32, so the first bitmap is 1088 pixels wide.
                    int rowPadding = rowStride - pixelStride * mScreenWidth;
                    MasterLog.d(TAG, "pixelStride=" + pixelStride + " rowStride=" + rowStride + " rowPadding=" + rowPadding);
                    // bitmap size include rowPadding
                    bitmap = Bitmap.createBitmap(mScreenWidth + rowPadding / pixelStride, mScreenHeight, Bitmap.Config.ARGB_8888);
                    if (bitmap != null) {
                        // The copy fills the padded bitmap row by row. The next step keeps
                        // mScreenWidth columns and, for height 1920 with crop top 100 and bottom
                        // 200, rows 100 to 1719. The left and right crop edges are not used.
                        bitmap.copyPixelsFromBuffer(buffer);
                        // crop rowPadding pixels
                        bitmap = Bitmap.createBitmap(bitmap, 0, mCrop.top, mScreenWidth, mScreenHeight - mCrop.top - mCrop.bottom);
                        MasterLog.d(TAG, "croppedBitmap: width=" + bitmap.getWidth() + " height=" + bitmap.getHeight());
                        if(mWatermark != null) {
                            // A fresh bitmap is drawn into, because Canvas needs a mutable target.
                            Bitmap newbmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                            Canvas canvas = new Canvas(newbmp);
                            canvas.drawBitmap(bitmap, 0, 0, null);
                            if(isMobile){
                                // Top-right placement, e.g. width 1080, right margin 20, watermark
                                // 200 wide gives x = 860.
                                canvas.drawBitmap(mWatermark, mScreenWidth - mMargin.right - mWatermark.getWidth(), mMargin.top, null);
                            }else {
                                // Uses margin.top for both x and y, placing the mark near the
                                // top-left.
                                canvas.drawBitmap(mWatermark, mMargin.top, mMargin.top, null);
                            }
                            bitmap = newbmp;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (image != null) {
                        image.close();
                    }
                    // Single shot: the reader is closed after one frame, so config() must run
                    // again before the next start(); the callback may already do both.
                    mImageReader.close();
                    mImageReader = null;
                    // This also runs after an early return on a null image or after an exception,
                    // so the callback may receive null.
                    if (mCallback != null && !stopFlag) {
                        MasterLog.d(TAG, "capture finished");
                        mCallback.onFinished(bitmap);
                    }
                    // Quitting lets run() continue past loop() and the thread ends.
                    Looper.myLooper().quit();
                }
            }
        }
    }

    public Capturer() {
        MasterLog.d(TAG, "new");
    }

    /**
     * 配置抓拍
     * @param screenWidth 屏宽
     * @param screenHeight 屏高
     * @param crop 裁剪参数
     * @param watermark 水印
     * @param margin 水印边距
     * @param isMobile 水印是否放在右上角
     * @return int
     */
    public int config(int screenWidth, int screenHeight, Rect crop, Bitmap watermark, Rect margin, boolean isMobile) {
        MasterLog.d(TAG, "config(): screenWidth=" + screenWidth + " screenHeight=" + screenHeight + " crop=" + crop + " margin=" + margin);
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mCrop = crop;
        mWatermark = watermark;
        mMargin = margin;
        this.isMobile = isMobile;
        // RGBA_8888 gives 4 bytes per pixel, matching the ARGB_8888 bitmap filled from the buffer.
        mImageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
        if (mImageReader == null) {
            MasterLog.e(TAG, "mImageReader is null");
            return 1;
        }
        return 0;
    }

    /**
     * 获取输入surface
     * @return surface
     */
    public Surface getInputSurface() {
        MasterLog.d(TAG, "getInputSurface()");
        // Null before config() and after a capture has closed the reader.
        if (mImageReader != null) {
            return mImageReader.getSurface();
        }
        return null;
    }

    /**
     * 开始抓拍并返回bitmap
     * @param callback 回调
     * @return int
     */
    public int start(Callback callback) {
        MasterLog.d(TAG, "start()");
        mCallback = callback;
        stopFlag = false;
        // The thread attaches its listener to whatever mImageReader holds when it runs, so
        // config() must come first.
        new Capturer.CaptureThread().start();
        return 0;
    }

    /**
     * 停止抓拍
     * @return int
     */
    public int stop() {
        MasterLog.d(TAG, "stop()");
        // No frame is cancelled; the waiting thread still finishes on the next image.
        stopFlag = true;
        return 0;
    }
}
