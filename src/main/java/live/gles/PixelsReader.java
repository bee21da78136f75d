/*
 * Reads a framebuffer back as RGBA with a lag of one frame. Each call packs frame N into one pixel
 * buffer and maps the buffer filled at frame N-1 for the callback, so the read of a frame can
 * proceed while the previous one is used. initPBOs, with a current GLES 3 context, must come
 * first; readPixelsFromPBO does nothing before it or after destroyPBOs.
 */
package live.gles;

import android.opengl.GLES20;
import android.opengl.GLES30;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a framebuffer back as RGBA through two pixel-pack buffers: each call starts the read of
 * this frame and maps the one started the frame before.
 */
public class PixelsReader {

    /** Receives (pixels, start, end, width, height); the bytes run from start to end. */
    public interface Callback {
        void callback(ByteBuffer bb, int start, int end, int width, int height);
    }

    private int[] mPbos;
    private int mWidth;
    private int mHeight;
    /**
     * Bytes per frame at 4 per pixel; for example 720x1280 gives 3,686,400.
     */
    private int mSize;
    private int mIndex = 0;
    /**
     * False until one read has been started, so the first call has nothing to map.
     */
    private boolean mPrimed = false;

    public void initPBOs(int width, int height) {
        mWidth = width;
        mHeight = height;
        mSize = width * height * 4;
        mPbos = new int[2];
        GLES30.glGenBuffers(2, mPbos, 0);
        for (int pbo : mPbos) {
            GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pbo);
            // Each buffer is sized for a whole frame; GL_STREAM_READ marks it as filled by GL and
            // read back by the app.
            GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, mSize, null, GLES30.GL_STREAM_READ);
        }
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        mIndex = 0;
        mPrimed = false;
    }

    public void readPixelsFromPBO(int fbo, Callback callback) {
        if (mPbos == null) {
            return;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, mPbos[mIndex]);
        // With a pack buffer bound, the last argument is an offset into that buffer (0), not a
        // client pointer, so pixels go to the buffer and not to memory here.
        GLES30.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, 0);
        if (mPrimed) {
            // The other buffer holds the frame read on the previous call.
            GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, mPbos[1 - mIndex]);
            ByteBuffer mapped = (ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0, mSize,
                    GLES30.GL_MAP_READ_BIT);
            if (mapped != null && callback != null) {
                mapped.order(ByteOrder.nativeOrder());
                // The mapped bytes are valid only until glUnmapBuffer below, so the callback must
                // copy anything it keeps.
                callback.callback(mapped, 0, mSize, mWidth, mHeight);
            }
            GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
        }
        mPrimed = true;
        // Swaps the roles: the buffer just filled is the one mapped on the next call.
        mIndex = 1 - mIndex;
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        // Leaves the default framebuffer bound, whatever was bound before the call.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void destroyPBOs() {
        if (mPbos != null) {
            GLES30.glDeleteBuffers(2, mPbos, 0);
            mPbos = null;
        }
    }
}
