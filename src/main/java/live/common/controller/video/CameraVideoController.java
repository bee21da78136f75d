/*
 * Drives camera video encoding by pairing a DYGLRenderer with a TextureCameraProcessor built from
 * the same VideoConfiguration. prepare readies the processor's encoder, and start hands the
 * processor to the renderer and starts recording there. Pause, resume, bit rate, key-frame sync
 * and privacy settings go straight to the processor. Watermark and text marks are ignored, and no
 * input surface is offered.
 */
package live.common.controller.video;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.Surface;

import java.util.List;

import live.DYLog;
import live.bean.WatermarkBean;
import live.common.configuration.VideoConfiguration;
import live.common.encoder.IEncoderListener;
import live.gles.DYGLRenderer;

public class CameraVideoController implements IVideoController {
    private static final String TAG = "CameraVideoController";
    protected DYGLRenderer mGLRender;
    protected IEncoderListener mListener;
    protected TextureCameraProcessor mTextureRecorder;
    protected VideoConfiguration mVideoConfiguration;

    public CameraVideoController(DYGLRenderer renderer, VideoConfiguration config) {
        mGLRender = renderer;
        mVideoConfiguration = config;
        mGLRender.setVideoConfiguration(mVideoConfiguration);
        mTextureRecorder = new TextureCameraProcessor(config);
    }

    /**
     * Same as the first constructor, except that useQuality is forwarded to the processor.
     */
    public CameraVideoController(DYGLRenderer renderer, VideoConfiguration config, boolean useQuality) {
        mGLRender = renderer;
        mVideoConfiguration = config;
        mGLRender.setVideoConfiguration(mVideoConfiguration);
        mTextureRecorder = new TextureCameraProcessor(config, useQuality);
    }

    /**
     * A null listener is stored here but not forwarded, so the processor keeps any listener set
     * earlier.
     */
    @Override
    public void setEncodeListener(IEncoderListener listener) {
        mListener = listener;
        if (null != mListener) {
            mTextureRecorder.setEncoderListener(mListener);
        }
    }

    @Override
    public void setWaterMark(WatermarkBean bean) {
    }

    @Override
    public void setTextMark(List<WatermarkBean> beans) {
    }

    /**
     * Returns the processor's prepare result, or 0 once release has cleared the processor.
     */
    @Override
    public int prepare() {
        if (mTextureRecorder != null) {
            return mTextureRecorder.prepareEncoder();
        }
        return 0;
    }

    /**
     * Recording runs through the renderer: the processor is attached first so that startRecorder
     * has a target. The method always returns 0, and after release the renderer is null, so
     * nothing starts.
     */
    @Override
    public int start() {
        Log.d(TAG, "start");
        if (mGLRender != null) {
            mGLRender.setRecorder(mTextureRecorder);
            mGLRender.startRecorder();
        }
        return 0;
    }

    @Override
    public void stop() {
        Log.d(TAG, "stop");
        if (mGLRender != null) {
            mGLRender.stopRecorder();
        }
    }

    @Override
    public void pause() {
        Log.d(TAG, "pause");
        if (null != mTextureRecorder) {
            mTextureRecorder.pauseEncoder(true);
        }
    }

    @Override
    public void resume() {
        Log.d(TAG, "resume");
        if (null != mTextureRecorder) {
            mTextureRecorder.pauseEncoder(false);
        }
    }

    /**
     * Clears the renderer reference and releases the encoder; afterwards start, stop, pause and
     * resume do nothing and isRunning reports false.
     */
    @Override
    public void release() {
        Log.d(TAG, "release");
        mGLRender = null;
        if (null != mTextureRecorder) {
            mTextureRecorder.releaseEncoder();
            mTextureRecorder = null;
        }
    }

    @Override
    public boolean isRunning() {
        if (null != mTextureRecorder) {
            return mTextureRecorder.isRecording();
        } else {
            return false;
        }
    }

    public void syncFrame() {
        DYLog.d(TAG, "syncFrame");
        if (null != mTextureRecorder) {
            mTextureRecorder.syncFrame();
        }
    }

    @Override
    public void setBitRate(int bitRate) { mTextureRecorder.setBitRate(bitRate); }

    @Override
    public void setPrivacyMode(boolean isPrivacyMode) {
        DYLog.d(TAG, "setPrivacyMode");
        if (null != mTextureRecorder) {
            mTextureRecorder.setPrivacyMode(isPrivacyMode);
        }
    }

    @Override
    public boolean isPrivacyMode() {
        DYLog.d(TAG, "isPrivacyMode");
        if (null != mTextureRecorder) {
            return mTextureRecorder.isPrivacyMode();
        }
        return false;
    }

    @Override
    public void setPrivacyBitmap(Bitmap bitmap) {
        DYLog.d(TAG, "setPrivacyBitmap");
        if (null != mTextureRecorder) {
            mTextureRecorder.setPrivacyBitmap(bitmap);
        }
    }

    /**
     * Returns null, because frames reach the processor through the renderer set up in start rather
     * than through a surface.
     */
    @Override
    public Surface getInputSurface() {
        return null;
    }

    @Override
    public int getColorType() { return 1000; }
}
