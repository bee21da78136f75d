/*
 * Captures microphone PCM on a dedicated handler thread and delivers it to the SourceCallback in
 * fixed-size frames. startProcessor opens the AudioRecord, creates the DYAudioProcess and its
 * buffers, and only then posts the read loop. The loop regroups raw reads into whole frames and
 * hands each one to sendAudioFrame. That method either emits silence, or runs optional 10 ms
 * denoising followed by echo and pitch effects before calling the callback. stopProcessor raises
 * the stop flag, releases the recorder, joins the thread and then drops the processor and buffers,
 * while volatile flags let caller threads toggle pause, mute, privacy and voice change during the
 * loop.
 */
package live.common.controller.source;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.dy.module.audio.DYAudioProcess;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;

import live.DYLog;
import live.common.configuration.AudioConfiguration;
import live.common.controller.audio.RingByteBuffer;
import live.utils.AudioUtils;

public class PhoneAudioSource implements IAudioSource {

    private static final String TAG = "PhoneAudioSource";

    // 默认变声参数 (pitch，delay，decay)
    private static final float DEFAULT_PITCH = 10;
    private static final float DEFAULT_DELAY = 0.08f;
    private static final float DEFAULT_DECAY = 0.65f;

    private AudioConfiguration mAudioConfiguration;
    private IAudioSource.SourceCallback mCallback;
    private AudioRecord mAudioRecord;
    /**
     * These flags are written by caller threads and read by the handler thread on each pass;
     * volatile makes a change visible without locking. mStopFlag ends the read loop, mPauseFlag
     * holds it in a sleep, and either mMute or mIsPrivacyMode turns every frame into silence.
     */
    private volatile boolean mStopFlag;
    private volatile boolean mPauseFlag;
    private volatile boolean mMute;
    private volatile boolean mIsPrivacyMode;
    /**
     * Set only through enableVoiceChange, and only once a processor exists; while false,
     * processChangeVoice returns the data untouched.
     */
    private volatile boolean mIsVoiceChange = false;

    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private DYAudioProcess mAudioProcess;
    private ByteBuffer mInputBuffer;    //startProcessor中创建
    private ByteBuffer mOutputBuffer;   //startProcessor中创建
    private RingByteBuffer mNoiseInputBuffer;   //startProcessor中创建
    private RingByteBuffer mNoiseOutputBuffer;   //startProcessor中创建
    /**
     * Collects raw reads on the handler thread until a whole frame is available; it is recreated
     * with room for three frames each time the read loop starts.
     */
    private RingByteBuffer mRingByteBuffer;

    public PhoneAudioSource(AudioConfiguration config, IAudioSource.SourceCallback callback) {
        DYLog.log_d(TAG, "params:" + config);
        this.mAudioConfiguration = config;
        this.mCallback = callback;
    }

    /**
     * Runs once on the handler thread and loops until mStopFlag is set. AudioRecord.read may
     * return fewer bytes than asked, so reads go into the ring buffer and only whole bufferSize
     * frames are passed on. Example: with a 4096-byte frame, a first read of 3000 bytes sends
     * nothing, and a second read of 3000 sends one frame and leaves 1904 bytes for the next pass.
     */
    private Runnable mReadRunnable = new Runnable() {
        @Override
        public void run() {
            DYLog.log_d(TAG, "ReadRunnable Start!");
            int bufferSize = AudioUtils.getDefaultBufferSize(mAudioConfiguration);
            mRingByteBuffer = new RingByteBuffer(bufferSize * 3);
            byte[] buffer = new byte[bufferSize];
            byte[] time_buffer = new byte[bufferSize];
            int readSize;
            while (!mStopFlag) {
                while (mPauseFlag && !mStopFlag) {
                    try {
                        // While paused, nothing is read from the recorder; the loop checks the
                        // flags every 200 ms and also leaves this wait on stop.
                        Thread.sleep(200);   // 保持有一定的睡眠来释放CPU
                    } catch (InterruptedException e) {
                        // Restores the interrupt status and leaves the pause wait, so the loop
                        // carries on reading.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                try {
                    // Local copy, because stopProcessor can release the recorder and null the
                    // field from another thread between the check and the read.
                    AudioRecord audioRecord = mAudioRecord;
                    if (audioRecord != null) {
                        readSize = audioRecord.read(buffer, 0, buffer.length);
                        if (readSize > 0) {
                            mRingByteBuffer.put(buffer, 0, readSize);
                        }
                        while (mRingByteBuffer.available() >= bufferSize) {
                            mRingByteBuffer.get(time_buffer, 0, bufferSize);
                            sendAudioFrame(time_buffer, bufferSize);
                        }
                    }
                } catch (Exception e) {
                    DYLog.log_e(TAG, "ReadRunnable e:" + e.toString());
                }
            }
            DYLog.log_d(TAG, "ReadRunnable Finished!");
        }
    };

    /**
     * Clears the stop flag first so a restarted loop can run. If the recorder cannot be opened,
     * the method returns before the processor or thread is created, so isVoiceChange stays false.
     * The processor and all buffers are created before the runnable is posted, so the first frame
     * already finds them in place.
     */
    @Override
    public void startProcessor() {
        // 启动音频采集线程
        mStopFlag = false;
        if (!initAudioRecorder()) {
            DYLog.e("initAudioRecorder failure!");
            return;
        }
        DYLog.log_d(TAG, "startProcessor");

        mAudioProcess = new DYAudioProcess();
        mAudioProcess.init(mAudioConfiguration.getFrequency(), mAudioConfiguration.getChannelCount(),
                mAudioConfiguration.getNoiseSuppressionLevel().getValue());
        // Effect blocks are staged in 256 KiB direct little-endian buffers; a frame larger than
        // this makes put throw, and processChangeVoice catches that.
        int max_buffer_size = 256 * 1024;
        mInputBuffer = ByteBuffer.allocateDirect(max_buffer_size).order(ByteOrder.LITTLE_ENDIAN);
        mOutputBuffer = ByteBuffer.allocateDirect(max_buffer_size).order(ByteOrder.LITTLE_ENDIAN);
        mNoiseInputBuffer = new RingByteBuffer(64000 * 2);
        mNoiseInputBuffer.clear();
        mNoiseOutputBuffer = new RingByteBuffer(64000 * 2);
        mNoiseOutputBuffer.clear();

        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mHandler.post(mReadRunnable);

        DYLog.log_d(TAG, "startProcessor finished!");
    }

    /**
     * mStopFlag is set first so the read loop exits at its next check, and releasing the recorder
     * nulls the field so later passes skip reading. The join waits at most 1000 ms. The processor
     * and buffers are dropped only after it, so by then the loop has normally stopped using them.
     */
    @Override
    public void stopProcessor() {
        mStopFlag = true;

        // 释放音频采集资源
        DYLog.log_d(TAG, "stopProcessor releaseRecorder()");
        releaseRecorder();

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            try {
                mHandlerThread.join(1000);
            } catch (InterruptedException e) {
                DYLog.log_e(TAG, "stopProcessor HandlerThread.join InterruptedException");
            }
            mHandlerThread = null;
        }
        //释放处理
        mInputBuffer = null;
        mOutputBuffer = null;
        if (mAudioProcess != null) {
            mAudioProcess.release();
            mAudioProcess = null;
        }
        if (mNoiseInputBuffer != null) {
            mNoiseInputBuffer.clear();
            mNoiseInputBuffer = null;
        }
        if (mNoiseOutputBuffer != null) {
            mNoiseOutputBuffer.clear();
            mNoiseOutputBuffer = null;
        }
        DYLog.log_d(TAG, "stopProcessor finished!");
    }

    @Override
    public void pauseProcessor(boolean enable) {
        DYLog.d(TAG, "pauseProcessor:" + enable);
        mPauseFlag = enable;
    }

    @Override
    public void setMute(boolean mute) {
        DYLog.d(TAG, "setMute:" + mute);
        mMute = mute;
    }

    @Override
    public void setPrivacyMode(boolean isPrivacyMode) {
        DYLog.d(TAG, "setPrivacyMode");
        mIsPrivacyMode = isPrivacyMode;
    }

    /**
     * Also false after stopProcessor, which nulls the processor, even if mIsVoiceChange is still
     * true.
     */
    @Override
    public boolean isVoiceChange() {
        return mIsVoiceChange && mAudioProcess != null;
    }

    /**
     * Does nothing until startProcessor has created the processor. Pitch, delay and decay each
     * fall back to their default on their own when the key is missing or the value is not a Float,
     * since unboxing null or casting another type throws and is caught per key. Disabling clears
     * the flag and also writes delay 0, decay 0 and pitch 1 into the processor.
     */
    @Override
    public void enableVoiceChange(boolean enable, Map<String, Object> params) {
        if (mAudioProcess == null)
            return;
        mIsVoiceChange = enable;
        if (enable) {
            float current_pitch = DEFAULT_PITCH;
            float current_delay = DEFAULT_DELAY;
            float current_decay = DEFAULT_DECAY;
            if (params != null) {
                try {
                    current_pitch = (float) params.get("pitch");
                } catch (Exception e) {
                    Log.e(TAG, "pitch Exception : " + e);
                }
                try {
                    current_delay = (float) params.get("delay");
                } catch (Exception e) {
                    Log.e(TAG, "delay Exception : " + e);
                }
                try {
                    current_decay = (float) params.get("decay");
                } catch (Exception e) {
                    Log.e(TAG, "decay Exception : " + e);
                }
            }
            mAudioProcess.updateDelayParams(current_delay);
            mAudioProcess.updateDecayParams(current_decay);
            mAudioProcess.updatePitchParams(current_pitch);
        } else {
            mAudioProcess.updateDelayParams(0);
            mAudioProcess.updateDecayParams(0);
            mAudioProcess.updatePitchParams(1);
        }
    }

    //处理声音特效reverb和变声Soundtouch
    private byte[] processChangeVoice(byte[] srcData, int dataSize) {
        // The echo stage and the pitch stage each copy srcData into mInputBuffer, run one block
        // and copy the result back into srcData. The pitch stage therefore works on the echo
        // output, and its input length is the length the echo block returned. On any exception the
        // error is logged and srcData is returned with whatever was written to it so far.
        try {
            if (mIsVoiceChange && mAudioProcess != null && mInputBuffer != null && mOutputBuffer != null) {
                //reverb 回声处理
                if (mAudioProcess.isProcessEcho()) {
                    mInputBuffer.clear();
                    mOutputBuffer.clear();
                    mInputBuffer.put(srcData, 0, dataSize);
                    mInputBuffer.rewind();
                    dataSize = mAudioProcess.processEchoBlock(mInputBuffer, mOutputBuffer, dataSize);
                    if (dataSize > 0) {
                        mOutputBuffer.get(srcData, 0, dataSize);
                    }
                }
                //变声处理
                if (mAudioProcess.isProcessSoundTouch()) {
                    mInputBuffer.clear();
                    mOutputBuffer.clear();
                    mInputBuffer.put(srcData, 0, dataSize);
                    mInputBuffer.rewind();
                    int outSize = mAudioProcess.processSoundTouchBlock(mInputBuffer, mOutputBuffer, dataSize);
                    if (outSize > 0) {
                        mOutputBuffer.get(srcData, 0, outSize);
                        mOutputBuffer.clear();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.toString());
        }
        return srcData;
    }

    /**
     * Synchronized with releaseRecorder so that opening and releasing the record never interleave.
     * If creation or startRecording fails, whatever was created is released and the method returns
     * false.
     */
    private synchronized boolean initAudioRecorder() {
        if (null == mAudioConfiguration) return false;
        try {
            mAudioRecord = AudioUtils.getAudioRecord(mAudioConfiguration);
            mAudioRecord.startRecording();
            return true;
        } catch (Exception e) {
            DYLog.e(TAG, "initAudioRecorder", e);
            releaseRecorder();
        }
        return false;
    }

    /**
     * stop can throw, for example when the record never started recording; the finally block still
     * releases the record and clears the field.
     */
    private synchronized void releaseRecorder() {
        if (mAudioRecord != null) {
            try {
                mAudioRecord.stop();
            } catch (Exception e) {
                DYLog.e(TAG, "releaseRecorder", e);
            } finally {
                mAudioRecord.release();
                mAudioRecord = null;
            }
        }
    }

    /**
     * Mute or privacy zeroes the whole array and still delivers it, skipping denoise and effects,
     * so consumers keep receiving frames of silence. Denoising needs both queues and a level other
     * than kNone; otherwise the frame goes straight through the effects.
     */
    private void sendAudioFrame(byte[] srcData, int dataSize) {
        if (mMute || mIsPrivacyMode) {
            Arrays.fill(srcData, (byte) 0);
            if (mCallback != null) {
                mCallback.onSourceData(srcData, 0, dataSize);
            }
        } else {
            if (mNoiseOutputBuffer == null || mNoiseInputBuffer == null
                    || mAudioConfiguration.getNoiseSuppressionLevel() == AudioConfiguration.NoiseSuppressionLevel.kNone) {
                //不进行降噪处理
                byte[] outData = processChangeVoice(srcData, dataSize);
                if (mCallback != null)
                    mCallback.onSourceData(outData, 0, dataSize);
            } else {
                //进行降噪处理
                while (dataSize <= mNoiseOutputBuffer.available()) {
                    byte[] read_data = new byte[dataSize];
                    mNoiseOutputBuffer.get(read_data, 0, dataSize);
                    byte[] outData = processChangeVoice(read_data, dataSize);
                    if (mCallback != null)
                        mCallback.onSourceData(outData, 0, dataSize);
                }
                // The new frame is cut into 10 ms chunks. Each chunk is passed to
                // processDenoiseBlock and the same array is then queued as output for a later
                // call. A remainder shorter than 10 ms waits for the next frame. Example: a
                // 4096-byte frame with a 10 ms size of 1764 bytes gives two chunks and leaves 568
                // bytes queued.
                mNoiseInputBuffer.put(srcData, 0, dataSize);
                final int buffer_10ms = AudioUtils.getBufferSizeOf10MS(mAudioConfiguration);
                while (buffer_10ms <= mNoiseInputBuffer.available()) {
                    byte[] read_data = new byte[buffer_10ms];
                    mNoiseInputBuffer.get(read_data, 0, buffer_10ms);
                    mAudioProcess.processDenoiseBlock(read_data, buffer_10ms);
                    mNoiseOutputBuffer.put(read_data, 0, buffer_10ms);
                }
            }
        }
    }
}
