/*
 * Feeds caller-supplied bytes into a started MediaCodec and drains the encoded output to the
 * listener in the same call. Each offerEncoder call takes the shared lock and queues at most one
 * input buffer or an end-of-stream marker. It then dequeues output, reports the output format once
 * per instance, and passes every ready non-empty buffer to onEncodeData before releasing it. The
 * two overloads differ in where the presentation time comes from and in how exceptions reach the
 * listener. Calls return 0 when processed and -1 when the codec is missing, not started, or an
 * exception occurs.
 */
package live.common.encoder;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

import live.DYLog;
import live.common.media.MediaType;

/**
 * 抽象正常硬编类，需要传入inputbuffer数据
 */
public abstract class AbstractNormalEncoder extends AbstractEncoder {

    private static final String TAG = "AbstractNormalEncoder";
    /**
     * Once set it is never cleared, so this instance calls onEncodeOutputFormat at most once.
     */
    private boolean mIsNotifyMediaFormat = false;

    protected AbstractNormalEncoder() {
        super();
    }

    /**
     * 正常送入数据进行硬编
     *
     * @param buf
     * @param offset
     * @param len
     * @param eos
     * @return
     */
    public int offerEncoder(byte[] buf, int offset, int len, boolean eos) {
        ByteBuffer[] inputBuffers;
        ByteBuffer[] outputBuffers;
        if (mMediaCodec == null) {
            DYLog.e(TAG, "offerEncoder", "MediaCodec is null");
            return -1;
        } else if (mState != STATE_START) {
            return -1;
        } else {
            try {
                mLock.lock();

                // The checks before locking are quick rejections. The codec is checked again here
                // because releaseEncoder may have cleared it while this thread waited for the
                // lock.
                if (mMediaCodec == null) {
                    return -1;
                }

                // send input data
                if (eos) {
                    // Zeroes offset, size and pts in the shared BufferInfo while keeping its
                    // flags.
                    mBufferInfo.set(0, 0, 0, mBufferInfo.flags);
                    // If no input slot frees up within TIMEOUT, the input is dropped without error
                    // and the call still goes on to drain output.
                    int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT);//0 <= inputBufferIndex 时方可入队
                    if (inputBufferIndex >= 0) {
                        // An empty buffer flagged END_OF_STREAM tells the codec no more input
                        // follows, letting it flush its remaining output.
                        mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                } else {
                    inputBuffers = mMediaCodec.getInputBuffers();
                    int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT);//0 <= inputBufferIndex 时方可入队
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                        inputBuffer.clear();
                        // put throws BufferOverflowException when len exceeds the slot's capacity,
                        // which lands in the catch below and returns -1.
                        inputBuffer.put(buf, offset, len);// buf 数据进队至缓存
                        // pts comes from the monotonic clock in microseconds: 5,000,000,000 ns
                        // from nanoTime becomes 5,000,000 µs.
                        mMediaCodec.queueInputBuffer(inputBufferIndex, 0, len, System.nanoTime() / 1000, 0);
                    }
                }


                // get output data
                outputBuffers = mMediaCodec.getOutputBuffers();
                // Negative results are INFO_ status codes, not buffer indices.
                int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT);//将pts和flags值等赋值给mBufferInfo
                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    //暂无可用输出
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Kept so the later output branch can still report it if no listener was set
                    // at this moment.
                    mMediaFormat = mMediaCodec.getOutputFormat();// 仅输出格式变更才会调用
                    if (mListener != null && !mIsNotifyMediaFormat) {
                        mListener.onEncodeOutputFormat(mMediaType, mMediaFormat);
                        mIsNotifyMediaFormat = true;
                    }
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = mMediaCodec.getOutputBuffers();//重新改变了buffer内容
                } else {
                    // Covers output that arrives before this instance saw a format change; the
                    // listener then receives whatever mMediaFormat last held.
                    if (mListener != null && !mIsNotifyMediaFormat) {
                        mListener.onEncodeOutputFormat(mMediaType, mMediaFormat);
                        mIsNotifyMediaFormat = true;
                    }
                    // An END_OF_STREAM output has its first buffer released without a callback,
                    // and the call returns 0 without draining further.
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        //流已经结束
                        DYLog.e(TAG, mMediaType + " : MediaCodec.BUFFER_FLAG_END_OF_STREAM");
                        mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                        return 0;
                    }
                    // Drains every ready output, each dequeue waiting up to TIMEOUT, and stops at
                    // the first negative status.
                    while (outputBufferIndex >= 0) {
                        ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                        // Empty outputs and any output during an eos call are released without a
                        // callback. The listener gets a codec-owned buffer that is released right
                        // after it returns, so it must consume the data before returning.
                        if (mListener != null && mBufferInfo.size > 0 && !eos) {
                            mListener.onEncodeData(mMediaType, outputBuffer, mBufferInfo);
                        }
                        mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);

                        // Overwrites mBufferInfo, so the size checked on the next pass belongs to
                        // the new index.
                        outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT);//下一个
                    }
                }
                return 0;
            } catch (Exception e) {
                // Only the first failure after startEncoder is reported, as -203 for video or -205
                // for audio. Later failures just return -1 until the next start.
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

    /**
     * 正常送入数据进行硬编，带有时间戳
     *
     * @param buf
     * @param offset
     * @param len
     * @param pts
     * @param eos
     * @return
     */
    public int offerEncoder(byte[] buf, int offset, int len, long pts, boolean eos) {
        // Same as the method above, except that pts is supplied by the caller in microseconds.
        // Exceptions here are only logged; they never reach the listener and do not touch
        // mCanReportEncoderError.
        ByteBuffer[] inputBuffers;
        ByteBuffer[] outputBuffers;
        if (mMediaCodec == null) {
            DYLog.e(TAG, "offerEncoder", "MediaCodec is null");
            return -1;
        } else if (mState != STATE_START) {
            return -1;
        } else {
            try {
                mLock.lock();

                // send input data
                if (eos) {
                    // With eos, buf and pts are ignored; the end-of-stream marker carries pts 0.
                    mBufferInfo.set(0, 0, 0, mBufferInfo.flags);
                    int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT);//0 <= inputBufferIndex 时方可入队
                    if (inputBufferIndex >= 0) {
                        mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                } else {
                    inputBuffers = mMediaCodec.getInputBuffers();
                    int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT);//0 <= inputBufferIndex 时方可入队
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                        inputBuffer.clear();
                        inputBuffer.put(buf, offset, len);// buf 数据进队至缓存
                        // pts is passed through as given; this overload never reads the clock.
                        mMediaCodec.queueInputBuffer(inputBufferIndex, 0, len, pts, 0);
                    }
                }


                // get output data
                outputBuffers = mMediaCodec.getOutputBuffers();
                int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT);//将pts和flags值等赋值给mBufferInfo
                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    //暂无可用输出
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mMediaFormat = mMediaCodec.getOutputFormat();// 仅输出格式变更才会调用
                    if (mListener != null && !mIsNotifyMediaFormat) {
                        mListener.onEncodeOutputFormat(mMediaType, mMediaFormat);
                        mIsNotifyMediaFormat = true;
                    }
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = mMediaCodec.getOutputBuffers();//重新改变了buffer内容
                } else {
                    if (mListener != null && !mIsNotifyMediaFormat) {
                        mListener.onEncodeOutputFormat(mMediaType, mMediaFormat);
                        mIsNotifyMediaFormat = true;
                    }
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        //流已经结束
                        DYLog.e(TAG, mMediaType + " : MediaCodec.BUFFER_FLAG_END_OF_STREAM");
                        mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                        return 0;
                    }
                    while (outputBufferIndex >= 0) {
                        ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                        if (mListener != null && mBufferInfo.size > 0 && !eos) {
                            mListener.onEncodeData(mMediaType, outputBuffer, mBufferInfo);
                        }
                        mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);

                        outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT);//下一个
                    }
                }
                return 0;
            } catch (Exception e) {
                DYLog.e(TAG, "offerEncoder", e);
                return -1;
            } finally {
                mLock.unlock();
            }
        }
    }
}
