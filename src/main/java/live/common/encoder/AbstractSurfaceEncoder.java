/*
 * Drives a MediaCodec whose input arrives through its input surface, so offerEncoder never copies
 * bytes: it either signals end of input or drains ready output to the listener. A call handles at
 * most one status code and then returns. When real output appears, it reports the output format
 * once per instance and forwards every ready buffer, waiting up to TIMEOUT for the first and not
 * for the rest. Return values and one-shot error reporting match the byte-fed encoder.
 */
package live.common.encoder;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

import live.DYLog;
import live.common.media.MediaType;

/**
 * 抽象surface硬编，由Input Surface传入数据
 */
public abstract class AbstractSurfaceEncoder extends AbstractEncoder {

    private static final String TAG = "AbstractSurfaceEncoder";
    private boolean mIsNotifyMediaFormat = false;

    protected AbstractSurfaceEncoder() {
        super();
    }

    /**
     * surface硬编，无需传入数据，只需传递eos信号
     *
     * @param buf
     * @param offset
     * @param len
     * @param eos
     * @return
     */
    public int offerEncoder(byte[] buf, int offset, int len, boolean eos) {
        ByteBuffer[] outputBuffers;
        if (mMediaCodec == null) {
            DYLog.e(TAG, "offerEncoder", "MediaCodec is null");
            return -1;
        } else if (mState != STATE_START) {
            return -1;
        } else {
            try {
                mLock.lock();

                if (mMediaCodec == null) {
                    return -1;
                }

                //surface input
                if (eos) {
                    // Returns at once without draining, so the final outputs are collected by
                    // later calls.
                    mMediaCodec.signalEndOfInputStream();
                    return 0;
                }

                outputBuffers = mMediaCodec.getOutputBuffers();
                int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT);//当没有有效输出时，返回-1
                // Each status code ends the call, so after a format or buffers change the pending
                // output is picked up by the next call.
                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return 0;
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mMediaFormat = mMediaCodec.getOutputFormat();
                    if (mListener != null && !mIsNotifyMediaFormat) {
                        mListener.onEncodeOutputFormat(mMediaType, mMediaFormat);
                        mIsNotifyMediaFormat = true;
                    }
                    return 0;
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = mMediaCodec.getOutputBuffers();//重新改变了buffer内容

                    return 0;
                }

                // Covers output that arrives before this instance saw a format change; the
                // listener then receives whatever mMediaFormat last held.
                if (mListener != null && !mIsNotifyMediaFormat) {
                    mListener.onEncodeOutputFormat(mMediaType, mMediaFormat);
                    mIsNotifyMediaFormat = true;
                }
                //开始循环取数据
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    //流已经结束
                    DYLog.w(TAG, mMediaType + " : MediaCodec.BUFFER_FLAG_END_OF_STREAM");
                    // The END_OF_STREAM buffer is released without a callback, and nothing further
                    // is drained in this call.
                    mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                    return 0;
                }

                while (outputBufferIndex >= 0) {

                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    // The listener must consume the codec-owned buffer before returning, since it
                    // is released immediately afterwards.
                    if (mListener != null && mBufferInfo.size > 0 && !eos) {
                        mListener.onEncodeData(mMediaType, outputBuffer, mBufferInfo);
                    }
                    mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);

                    // This bounds the time the lock is held to the first dequeue's TIMEOUT plus
                    // callback time.
                    outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 0);//继续取下一个输出，不等待
                }
                return 0;
            } catch (Exception e) {
                // One report per start: -203 for video, -205 for audio.
                if (mListener != null && mCanReportEncoderError) {
                    DYLog.e(TAG, "offerEncoder", e);
                    if (mMediaType == MediaType.VIDEO) {
                        mListener.onEncodeError(MediaType.VIDEO, -203, e);
                    } else if (mMediaType == MediaType.AUDIO) {
                        mListener.onEncodeError(MediaType.AUDIO, -205, e);
                    }
                    mCanReportEncoderError = false; //不再回调
                }
                return -1;
            } finally {
                mLock.unlock();
            }
        }
    }
}
