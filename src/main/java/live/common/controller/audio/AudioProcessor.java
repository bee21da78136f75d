/*
 * Captures PCM from an AudioRecord on its own HandlerThread and passes each chunk to a Callback,
 * zeroing, denoising or voice-changing it first when needed. startProcessor opens the recorder,
 * creates the DYAudioProcess and its buffers, then posts the read loop. stopProcessor raises the
 * stop flag, releases the recorder, quits the thread and frees the processor and buffers. The
 * mute, privacy, pause and voice-change flags are volatile fields set from caller threads and read
 * by the loop on every pass. enableVoiceChange only has an effect between a successful start and a
 * stop, because it needs the DYAudioProcess.
 */
package live.common.controller.audio;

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
import live.utils.AudioUtils;

public class AudioProcessor {

    private static final String TAG = "AudioProcessor";

    /** 音效数据填充处理，在线程中运行，返回录制的PCM数据 **/
    public interface Callback {
        /**
         * Runs on the processor's HandlerThread and always receives mRecordBuffer itself. The next
         * read overwrites that array, so the data must be consumed or copied before returning.
         * length counts bytes from offset.
         */
        void onSourceData(byte[] data, int offset, int length);
    }

    //音频采集
    private AudioRecord mAudioRecord;
    private AudioConfiguration mAudioConfiguration;
    private byte[] mRecordBuffer;
    private Callback mCallback;

    //静默推流
    private volatile boolean mMute;

    /**
     * Written by stopProcessor and pauseProcessor on caller threads and polled by the read loop. A
     * pause makes the loop sleep in 200 ms steps instead of reading, and the recorder keeps
     * running meanwhile.
     */
    private volatile boolean mStopFlag;
    private volatile boolean mPauseFlag;

    private Handler mHandler;
    private HandlerThread mHandlerThread;


    //音效
    private DYAudioProcess mAudioProcess;
    private volatile boolean mIsVoiceChange =false;

    /**
     * Direct little-endian buffers handed to the native echo and pitch steps, each holding up to
     * 262144 bytes (4096 * 64).
     */
    private ByteBuffer mInputBuffer;
    private ByteBuffer mOutputBuffer;
    /**
     * Raw samples wait in the input ring until a full 10 ms block can be denoised. Denoised blocks
     * then wait in the output ring until a read-sized chunk can be delivered.
     */
    private RingByteBuffer mNoiseInputBuffer;
    private RingByteBuffer mNoiseOutputBuffer;

    private volatile boolean mIsPrivacyMode;

    /**
     * Used by enableVoiceChange when no map is given, or when a key is missing or its value is not
     * a Float.
     */
    private static final float DEFAULT_PITCH = 10.0f; //升降调
    private static final float DEFAULT_DELAY = 0.08f; //混响
    private static final float DEFAULT_DECAY = 0.65f; //回声

    public AudioProcessor(AudioConfiguration audioConfiguration, Callback callback) {
        mAudioConfiguration = audioConfiguration;
        mCallback = callback;
    }

    /**
     * Synchronized with stopProcessor, so a start and a stop cannot interleave. Clearing mStopFlag
     * first lets a restart run the loop again. If the recorder fails to start, nothing else is
     * created, so mAudioProcess stays null and enableVoiceChange returns without effect.
     */
    public synchronized void startProcessor() {
        mStopFlag = false;
        if (!initAudioRecorder()) {
            DYLog.e( "initAudioRecorder failure!");
            return;
        }
        DYLog.log_d(TAG, "startProcessor");

        mAudioProcess = new DYAudioProcess();
        mAudioProcess.init(mAudioConfiguration.getFrequency(), mAudioConfiguration.getChannelCount(),
                mAudioConfiguration.getNoiseSuppressionLevel().getValue());

        //音讯处理 byteBuffer
        int MAX_SIZE = 4096 * 64;
        mInputBuffer = ByteBuffer.allocateDirect(MAX_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        mOutputBuffer = ByteBuffer.allocateDirect(MAX_SIZE).order(ByteOrder.LITTLE_ENDIAN);

        //降噪输入缓冲区
        mNoiseInputBuffer = new RingByteBuffer(128000);
        mNoiseInputBuffer.clear();

        mNoiseOutputBuffer = new RingByteBuffer(128000);//容量足够大的缓冲区
        mNoiseOutputBuffer.clear();

        // The read loop posted below keeps this thread busy until mStopFlag is true, so nothing
        // else posted to mHandler runs meanwhile. removeCallbacksAndMessages in stopProcessor only
        // matters if the loop has not started yet.
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mHandler.post(mReadRunnable);
    }

    /**
     * The stop flag is raised first so the loop ends at its next check. join then waits at most
     * one second for the thread before the buffers and DYAudioProcess are freed, and voice change
     * is reset to off for the next start.
     */
    public synchronized void stopProcessor() {
        mStopFlag = true;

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

        mInputBuffer = null;
        mOutputBuffer = null;
        mIsVoiceChange = false;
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

    public void pauseProcessor(boolean isPause) {
        mPauseFlag = isPause;
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    /**
     * 开启隐私模式时，发送静音数据，采集线程继续运行。
     * @param enable true-开启隐私模式，false-关闭隐私模式
     */
    public void setPrivacyMode(boolean enable) {
        DYLog.d(TAG, "setPrivacyMode");
        this.mIsPrivacyMode = enable;
    }

    /**
     * Returns false when there is no configuration, or when building or starting the AudioRecord
     * throws. In the second case a half-created recorder is released and mAudioRecord is null
     * again.
     */
    private synchronized boolean initAudioRecorder() {
        if (mAudioConfiguration == null) {
            return false;
        }
        try {
            mAudioRecord = AudioUtils.getAudioRecord(mAudioConfiguration);
            mAudioRecord.startRecording();
        } catch (Exception e) {
            DYLog.e(TAG, "initAudioRecorder", e);
            if (mAudioRecord != null) {
                mAudioRecord.release();
                mAudioRecord = null;
            }
            return false;
        }
        return true;
    }

    private synchronized void releaseRecorder() {
        if (mAudioRecord != null) {
            try {
                mAudioRecord.stop();
            }catch (Exception e){
                DYLog.e(TAG, "releaseRecorder",e);
            } finally {
                mAudioRecord.release();
                mAudioRecord = null;
            }
        }
    }

    private Runnable mReadRunnable = new Runnable() {
        @Override
        public void run() {
            DYLog.log_d(TAG, "ReadRunnable Start!");

            int bufferSize = AudioUtils.getDefaultBufferSize(mAudioConfiguration);
            mRecordBuffer = new byte[bufferSize];

            while (!mStopFlag) {
                while (mPauseFlag && !mStopFlag) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                try {
                    // A null recorder (as after stopProcessor released it) or a zero or negative
                    // read result (such as an AudioRecord error code) skips the pass without a
                    // callback and loops again.
                    if (mAudioRecord == null) {
                        continue;
                    }
                    int readLen = mAudioRecord.read(mRecordBuffer, 0, bufferSize);
                    if (readLen <= 0) {
                        continue;
                    }

                    // Mute and privacy mode behave the same here: the whole buffer is zeroed,
                    // readLen bytes are delivered, and denoise and voice change are skipped.
                    if (mMute || mIsPrivacyMode) {
                        Arrays.fill(mRecordBuffer, (byte) 0);
                        if ( mCallback != null){
                            mCallback.onSourceData(mRecordBuffer,0,readLen);
                        }
                    }else if (mNoiseOutputBuffer!=null && mNoiseInputBuffer!=null && mAudioConfiguration.getNoiseSuppressionLevel() != AudioConfiguration.NoiseSuppressionLevel.kNone) {
                        int outLen =readLen;
                        //把数据写到于ms对应的buffer中
                        mNoiseInputBuffer.put(mRecordBuffer, 0, readLen);
                        while (mNoiseOutputBuffer.available()>= outLen) {
                            //把默认的数据拿出来编组
                            mNoiseOutputBuffer.get(mRecordBuffer,0,outLen);
                            processChangeVoice(outLen);
                            if ( mCallback != null){
                                mCallback.onSourceData(mRecordBuffer,0,outLen);
                            }
                        }
                        //启动ms写入处理
                        int length = AudioUtils.getBufferSizeOf10MS(mAudioConfiguration);
                        while (mNoiseInputBuffer.available() >= length) {
                            //先把mNoiseInputBuffer 的buffer拿出来处理
                            byte[] tempArray = new byte[length];
                            mNoiseInputBuffer.get(tempArray,0,length);

                            mAudioProcess.processDenoiseBlock(tempArray, length);
                            //处理结束 把处理结果回归buffer 准备传送
                            mNoiseOutputBuffer.put(tempArray,0,length);
                        }
                    }else {
                        processChangeVoice(readLen);
                        if ( mCallback != null){
                            mCallback.onSourceData(mRecordBuffer,0,readLen);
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
     * Applies echo, then pitch, to mRecordBuffer in place, and only while voice change is on and
     * the native processor and both buffers exist. Each stage copies the bytes into mInputBuffer
     * and rewinds it to position 0 for the native call. It then copies the result back over
     * mRecordBuffer. The length returned by the echo stage becomes the byte count fed to the pitch
     * stage. An exception is logged and leaves mRecordBuffer with whatever was written so far.
     */
    private void processChangeVoice(int size){
        try{
            if (mIsVoiceChange && mAudioProcess != null && mInputBuffer != null && mOutputBuffer != null) {

                //回声处理，输出长度作为后续处理的输入长度
                if (mAudioProcess.isProcessEcho()) {
                    mInputBuffer.clear();
                    mOutputBuffer.clear();
                    mInputBuffer.put(mRecordBuffer, 0, size);
                    mInputBuffer.rewind();
                    size = mAudioProcess.processEchoBlock(mInputBuffer, mOutputBuffer, size);
                    if (size > 0) {
                        mOutputBuffer.get(mRecordBuffer, 0, size);
                    }
                }

                //处理升降调
                if (mAudioProcess.isProcessSoundTouch()) {
                    mInputBuffer.clear();
                    mOutputBuffer.clear();
                    mInputBuffer.put(mRecordBuffer, 0, size);
                    mInputBuffer.rewind();
                    int outLen = mAudioProcess.processSoundTouchBlock(mInputBuffer, mOutputBuffer, size);
                    if (outLen > 0) {
                        mOutputBuffer.get(mRecordBuffer, 0, outLen);
                        mOutputBuffer.clear();
                    }
                }
            }
        }catch (Exception e){
            Log.e(TAG, "" + e.toString());
        }
    }

    /**
     * 变音功能是否开启
     */
    public synchronized boolean isVoiceChange(){
        return mIsVoiceChange && mAudioProcess != null ;
    }

    /**
     * 主播关闭或者开播音效
     * @param enableVoiceChange true 开启 false 关闭
     * @param voiceParams 开启变音功能时使用的参数(里面包括:pitch 升降调;delay 混响 decay 回声)，缺省时使用默认值
     */
    public synchronized void enableVoiceChange(boolean enableVoiceChange, Map<String, Object> voiceParams) {
        if (mAudioProcess == null) {
            return;
        }
        this.mIsVoiceChange = enableVoiceChange;
        if (enableVoiceChange) {
            float pitch = DEFAULT_PITCH;
            float delay = DEFAULT_DELAY;
            float decay = DEFAULT_DECAY;

            // Each key is read on its own. The cast unboxes a Float, so a missing key (null) or a
            // value of another type such as Double throws; the error is logged and that parameter
            // keeps its default. For example, {"pitch": 2.0f} gives pitch 2.0 with delay 0.08 and
            // decay 0.65.
            if (null != voiceParams) {
                try {
                    pitch = (float) voiceParams.get("pitch");
                }catch (Exception e){
                    Log.e(TAG, "pitch Exception : " + e);
                }

                try {
                    delay = (float) voiceParams.get("delay");
                }catch (Exception e){
                    Log.e(TAG, "delay Exception : " + e);
                }
                try {
                    decay = (float) voiceParams.get("decay");
                }catch (Exception e){
                    Log.e(TAG, "decay Exception : " + e);
                }
            }

            //delay 混响 decay 回声
            mAudioProcess.updateDelayParams(delay);
            mAudioProcess.updateDecayParams(decay);
            //pitch 升降调
            mAudioProcess.updatePitchParams(pitch);
        }else {
            mAudioProcess.updateDelayParams(0);
            mAudioProcess.updateDecayParams(0);
            mAudioProcess.updatePitchParams(1);
        }
    }
}
