/*
 * Copies each drawn frame out of GL through one pixel pack buffer. initBuffers sizes the buffer on
 * the GL thread, and start arms reading and records the start time. Each readPixelsFromPBO call
 * then reads the frame and copies the mapped bytes into a direct buffer. It reports them twice to
 * the Callback: first as raw RGBA rows through onPixelsRead, then as a scaled, vertically flipped
 * Bitmap through onBitmapCreated. A read does nothing before start, after stop, after a timeout,
 * without a callback, or before initBuffers.
 */
package com.evmeto.sdk.player.capture;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES30;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the current GL frame buffer through a pixel pack buffer (GLES 3.0) on the GL thread and
 * hands the pixels on, then as a Bitmap of about CAPTURE_WIDTH x CAPTURE_HEIGHT, upright. After
 * start, reads stop with onTimeout once MAX_CAPTURE_DURATION_MS has passed.
 */
public class PixelsReader {
    private Callback callback;
    private final int[] buffers = new int[1];
    private int width;
    private int height;
    private long startTime;
    /**
     * Volatile so that a change made by start or stop on one thread is seen by the GL thread that
     * reads it in readPixelsFromPBO.
     */
    private volatile boolean running;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        running = true;
    }

    public void stop() {
        running = false;
    }

    /** Must run on the GL thread of the frame buffer. */
    public void initBuffers(int width, int height) {
        // Frees the previous buffer so a resize does not keep the old allocation, and glGenBuffers
        // then overwrites the id. The store holds 4 bytes per pixel (RGBA), so 720x1280 needs
        // 3,686,400 bytes.
        if (buffers[0] != 0) {
            GLES30.glDeleteBuffers(1, buffers, 0);
        }
        this.width = width;
        this.height = height;
        GLES30.glGenBuffers(1, buffers, 0);
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, buffers[0]);
        GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, width * height * 4, null, GLES30.GL_STREAM_READ);
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
    }

    /** Reads the frame now; the index names the buffer (one is kept). */
    public void readPixelsFromPBO(int index) {
        if (!running || callback == null || buffers[0] == 0) {
            return;
        }
        // The timeout is checked on each read, not by a timer. Clearing running makes every later
        // read return early, so onTimeout fires once per start.
        if (System.currentTimeMillis() - startTime > CaptureConstants.MAX_CAPTURE_DURATION_MS) {
            running = false;
            callback.onTimeout();
            return;
        }
        int size = width * height * 4;
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, buffers[0]);
        // With a pack buffer bound, the last argument is a byte offset into that buffer rather
        // than a client pointer, so the pixels land in buffers[0] and are then mapped for reading.
        GLES30.glReadPixels(0, 0, width, height, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, 0);
        ByteBuffer mapped = (ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0, size,
                GLES30.GL_MAP_READ_BIT);
        ByteBuffer pixels = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        if (mapped != null) {
            pixels.put(mapped);
            pixels.rewind();
        }
        GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        // When the map fails, the buffer is still unmapped and unbound first; then a null Bitmap
        // is reported and onPixelsRead is skipped.
        if (mapped == null) {
            callback.onBitmapCreated(null);
            return;
        }
        // Fits the frame inside the capture size while keeping its aspect ratio. A 1000x2000 frame
        // in a 500x500 box gives scale min(0.5, 0.25) = 0.25, which draws 250x500.
        float scale = Math.min((float) CaptureConstants.CAPTURE_WIDTH / width,
                (float) CaptureConstants.CAPTURE_HEIGHT / height);
        int drawW = Math.round(width * scale);
        int drawH = Math.round(height * scale);
        callback.onPixelsRead(pixels, width, height, drawW, drawH);
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.copyPixelsFromBuffer(pixels);
        Matrix matrix = new Matrix();
        // The negative y scale flips the rows, because glReadPixels returns the bottom row first.
        matrix.postScale(scale, -scale);
        Bitmap upright = Bitmap.createBitmap(frame, 0, 0, width, height, matrix, true);
        // The unscaled copy is recycled at once; only the upright Bitmap reaches the callback.
        frame.recycle();
        callback.onBitmapCreated(upright);
    }

    public interface Callback {
        void onTimeout();

        void onPixelsRead(ByteBuffer handledBuffer, int frameW, int frameH, int drawW, int drawH);

        void onBitmapCreated(Bitmap handledBitmap);
    }
}
