/*
 * Drives screen video encoding through a TextureScreenProcessor, with no renderer in between. The
 * encoder listener is kept until start, which hands it to the processor before recording begins.
 * getInputSurface exposes the processor's input surface to callers. Pause and resume only log,
 * watermarks are forwarded, and text marks are ignored.
 */
package live.common.controller.video;

import android.graphics.Bitmap;
import android.view.Surface;

import java.util.List;

import live.DYLog;
import live.bean.WatermarkBean;
import live.common.configuration.VideoConfiguration;
import live.common.encoder.IEncoderListener;

public class ScreenVideoController implements IVideoController {
    private static final String TAG = "ScreenVideoController";
    private VideoConfiguration mVideoConfiguration;
    private TextureScreenProcessor mTextureRecorder;
    private IEncoderListener mListener;

    public ScreenVideoController(VideoConfiguration config) {
        mVideoConfiguration = config;
        mTextureRecorder = new TextureScreenProcessor(mVideoConfiguration);
    }

    /**
     * The listener is only stored here and reaches the processor at the next start, so a change
     * made after start has no effect until then.
     */
    @Override
    public void setEncodeListener(IEncoderListener listener) {
        mListener = listener;
    }

    /**
     * Returns the processor's prepare result, or 0 once release has cleared the processor.
     */
    @Override
    public int prepare() {
        DYLog.d(TAG, "prepare");
        if (null != mTextureRecorder) {
            return mTextureRecorder.prepareRecorder();
        }
        return 0;
    }

    @Override
    public int start() {
        DYLog.d(TAG, "start");
        if (null != mTextureRecorder) {
            mTextureRecorder.setEncoderListener(mListener);
            mTextureRecorder.startRecorder();
        }
        return 0;
    }

    @Override
    public void stop() {
        DYLog.d(TAG, "stop");
        if (null != mTextureRecorder) {
            mTextureRecorder.stopRecorder();
        }
    }

    @Override
    public void pause() {
        DYLog.d(TAG, "pause");
    }

    @Override
    public void resume() {
        DYLog.d(TAG, "resume");
    }

    /**
     * After this, the null checks make prepare, start, stop, watermark and privacy calls do
     * nothing.
     */
    @Override
    public void release() {
        DYLog.d(TAG, "release");
        if (null != mTextureRecorder) {
            mTextureRecorder.releaseRecoder();
            mTextureRecorder = null;
        }
    }

    @Override
    public void setBitRate(int bitRate) {
        mTextureRecorder.setBitRate(bitRate);
    }

    @Override
    public boolean isRunning() {
        return mTextureRecorder.isRecording();
    }

    @Override
    public Surface getInputSurface() {
        return mTextureRecorder.getInputSurface();
    }

    @Override
    public void setPrivacyBitmap(Bitmap bitmap) {
        DYLog.d(TAG, "setPrivacyBitmap");
        if (null != mTextureRecorder) {
            mTextureRecorder.setPrivacyBitmap(bitmap);
        }
    }

    /**
     * Synchronized with isPrivacyMode, so a read through this controller does not interleave with
     * a change made through it.
     */
    @Override
    public synchronized void setPrivacyMode(boolean isPrivacyMode) {
        DYLog.d(TAG, "setPrivacyMode");
        if (null != mTextureRecorder) {
            mTextureRecorder.setPrivacyMode(isPrivacyMode);
        }
    }

    @Override
    public synchronized boolean isPrivacyMode() {
        DYLog.d(TAG, "isPrivacyMode");
        if (null != mTextureRecorder) {
            return mTextureRecorder.isPrivacyMode();
        }
        return false;
    }

    @Override
    public void setWaterMark(WatermarkBean bean) {
        if (null != mTextureRecorder) {
            mTextureRecorder.setWaterMark(bean);
        }
    }

    @Override
    public int getColorType() { return 1000; }

    @Override
    public void setTextMark(List<WatermarkBean> beans) {

    }
}
