package live.gles.common;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import live.callback.IViewCallback;
import live.common.camera.bean.CameraInfoBean;
import live.common.configuration.VideoConfiguration;
import live.gles.DYGL2DWithFBOFilter;

/** Copies the frame into a framebuffer at the view size and reads it back once per request. */
public class DYGLCaptureFilter extends DYGL2DWithFBOFilter {
    private IViewCallback mCallback;

    public DYGLCaptureFilter() {
        super();
    }

    @Override
    public void change(int width, int height, CameraInfoBean cameraInfo, VideoConfiguration videoCfg) {
        super.change(width, height, cameraInfo, videoCfg);
        if (width > 0 && height > 0) {
            createFramebuffer(width, height);
        }
    }

    /** The next drawFrame hands a bitmap of the frame to this callback, then forgets it. */
    public void setCallback(IViewCallback callback) {
        mCallback = callback;
    }

    @Override
    protected boolean onDrawArraysCheck() {
        return mCallback == null || super.onDrawArraysCheck();
    }

    @Override
    protected void onDrawArraysAfter() {
        super.onDrawArraysAfter();
        IViewCallback callback = mCallback;
        mCallback = null;
        ByteBuffer pixels = ByteBuffer.allocateDirect(mFrameWidth * mFrameHeight * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, mFrameWidth, mFrameHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap bitmap = Bitmap.createBitmap(mFrameWidth, mFrameHeight, Bitmap.Config.ARGB_8888);
        pixels.rewind();
        bitmap.copyPixelsFromBuffer(pixels);
        callback.onCaptured(bitmap);
    }
}
