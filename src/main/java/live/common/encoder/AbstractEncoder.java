/*
 * Manages the lifecycle of an Android MediaCodec encoder supplied by a subclass, moving between
 * STATE_UNKNOW, STATE_INIT, STATE_START and STATE_STOP. prepareEncoder obtains the codec, plus its
 * input surface for video. startEncoder and stopEncoder toggle it and may be repeated, and
 * releaseEncoder frees everything and returns to STATE_UNKNOW. One ReentrantLock guards codec
 * calls here and in the subclasses' data-feeding methods, so a lifecycle change cannot interleave
 * with a feed. Failures show up as negative return codes, log entries and
 * IEncoderListener.onEncodeError codes.
 */
package live.common.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;

import java.util.concurrent.locks.ReentrantLock;

import live.DYLog;
import live.common.media.MediaType;

public abstract class AbstractEncoder implements IEncoder {

    private static final String TAG = "AbstractEncoder";
    public static final int STATE_UNKNOW = 0;
    public static final int STATE_INIT = 1;
    public static final int STATE_START = 2;
    public static final int STATE_STOP = 3;
    /**
     * MediaCodec dequeue timeouts are in microseconds, so this is a 10,000 µs (10 ms) wait.
     */
    protected static final long TIMEOUT = 10 * 1000;

    protected MediaType mMediaType;
    protected MediaCodec.BufferInfo mBufferInfo;

    protected ReentrantLock mLock;
    protected MediaCodec mMediaCodec;

    private Surface mInputSurface;
    protected MediaFormat mMediaFormat;

    protected IEncoderListener mListener;
    /**
     * Holds one of the STATE_ constants; start, stop and the subclasses read it before taking the
     * lock.
     */
    protected int mState;
    /**
     * Set true by a successful start and false by stop. Subclasses clear it after reporting one
     * data-path error, so the listener hears of at most one such failure per start.
     */
    protected boolean mCanReportEncoderError;

    protected AbstractEncoder() {
        mBufferInfo = new MediaCodec.BufferInfo();
        mLock = new ReentrantLock();
        mState = STATE_UNKNOW;
        mCanReportEncoderError = false;
    }

    /**
     * 抽象获取mediacodec方法
     *
     * @return
     */
    public abstract MediaCodec getMediaCodec();

    /**
     * 准备硬编
     *
     * @return
     */
    public int prepareEncoder() {

        //release
        if (mState != STATE_UNKNOW) {
            // Any earlier codec and surface are released first, so calling prepare again replaces
            // them with fresh ones.
            releaseEncoder();
        }

        mLock.lock();
        try {
            mMediaType = getMediaType();
            // MediaCodec only allows createInputSurface after configure and before start, so the
            // codec returned here must already be configured. A null codec yields -1 and leaves
            // the state unchanged.
            mMediaCodec = getMediaCodec();
            if (mMediaCodec == null) {
                return -1;
            }
            if (mMediaType == MediaType.VIDEO) {
                mInputSurface = mMediaCodec.createInputSurface();
            }
            mState = STATE_INIT;
            return 0;
        } catch (Exception e) {
            DYLog.e(TAG, "prepareEncoder", e);
            if (mListener != null) {
                // Reports -202 for a failed video prepare and -204 for audio. With no listener or
                // another media type, only -2 is returned.
                if (mMediaType == MediaType.VIDEO) {
                    mListener.onEncodeError(MediaType.VIDEO, -202, e);
                    return -2;
                } else if (mMediaType == MediaType.AUDIO) {
                    mListener.onEncodeError(MediaType.AUDIO, -204, e);
                }
            }
            return -2;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * 开始硬编，需要手动调用
     *
     * @return
     */
    public int startEncoder() {
        // Start is allowed from INIT or STOP only; in any other state, including already started,
        // nothing happens and 0 is still returned.
        if ((mState == STATE_INIT
                || mState == STATE_STOP) && mMediaCodec != null) {
            DYLog.d(TAG, "startEncoder");
            mLock.lock();
            try {
                mMediaCodec.start();
                mState = STATE_START;
                // Re-arms one-shot error reporting for the data path.
                mCanReportEncoderError = true;
            } catch (Exception e) {
                DYLog.e(TAG, "startEncoder", e);
                return -1;
            } finally {
                mLock.unlock();
            }
        }
        return 0;
    }

    /**
     * 停止硬编，需要手动调用，可再start
     *
     * @return
     */
    public int stopEncoder() {
        int ret = 0;
        // Stop only acts on a started codec; otherwise it returns 0 without changing anything.
        if (mState == STATE_START
                && mMediaCodec != null) {
            DYLog.d(TAG, "stopEncoder");
            mLock.lock();
            try {
                mMediaCodec.stop();
                mState = STATE_STOP;
                mCanReportEncoderError = false;
            } catch (Exception e) {
                DYLog.e(TAG, "stopEncoder", e);
                ret = -1;
            } finally {
                mLock.unlock();
            }
        }
        return ret;
    }

    /**
     * 释放编码器，需要颗粒操作
     */
    public void releaseEncoder() {
        mLock.lock();
        try {
            if (mMediaCodec != null) {
                try {
                    // stop is tried whatever the state, and its failure is only logged, so release
                    // and the surface cleanup below still run.
                    mMediaCodec.stop();
                } catch (Exception e) {
                    DYLog.e(TAG, "releaseEncoder stop", e);
                }
                mMediaCodec.release();
                mMediaCodec = null;
            }
            if (mInputSurface != null) {
                mInputSurface.release();
                mInputSurface = null;
            }
            mState = STATE_UNKNOW;
        } catch (Exception e) {
            DYLog.e(TAG, "releaseEncoder", e);
        } finally {
            mLock.unlock();
            mState = STATE_UNKNOW;
        }
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setEncoderListener(IEncoderListener listener) {
        this.mListener = listener;
    }

    /**
     * 获得硬编input surface
     *
     * @return
     */
    public Surface getInputSurface() {
        mLock.lock();
        try {
            // Creates the video surface lazily if prepare did not. For audio, or when creation
            // throws (including on a null codec), null is returned.
            if (mInputSurface == null) {
                if (mMediaType == MediaType.VIDEO) {
                    mInputSurface = mMediaCodec.createInputSurface();
                }
            }
        } catch (Exception e) {
            DYLog.e(TAG, "getInputSurface", e);
            mInputSurface = null;
        } finally {
            mLock.unlock();
        }
        return mInputSurface;
    }

    public void setBitRate(int bitrate) {

        if (getMediaType() != MediaType.VIDEO) {
            DYLog.w("setBitRate: only the video encoder supports it currently");
            return;
        }

        // Runtime bitrate changes through setParameters exist from API 19 (KITKAT); on older
        // devices the request is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Bundle bitrateBundle = new Bundle();
            // PARAMETER_KEY_VIDEO_BITRATE takes bits per second.
            bitrateBundle.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
            DYLog.i("StreamPusher", "request MediaCodec to change bitrate to " + bitrate);

            try {
                // Runs without the lock; any failure, including a null codec, is only logged.
                mMediaCodec.setParameters(bitrateBundle);
            }catch (Exception e){
                DYLog.e(TAG, e.toString());
            }
        }
    }
}
