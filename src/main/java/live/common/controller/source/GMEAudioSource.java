/*
 * Pulls raw PCM from a TCP server on localhost, resamples it to 44100 Hz and hands fixed-size
 * frames to a SourceCallback, optionally denoising and voice-changing them with a DYAudioProcess.
 * startProcessor() builds the processor and working buffers, then posts the read loop to a private
 * HandlerThread; reading, resampling and frame delivery all run on that thread. Mute, privacy,
 * pause and stop are volatile flags that other threads set and the loop checks. stopProcessor()
 * sets the stop flag, closes the socket, waits up to one second for the thread, then frees the
 * processor and buffers.
 */
package live.common.controller.source;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.dy.module.audio.DYAudioProcess;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;

import live.DYLog;
import live.common.configuration.AudioConfiguration;
import live.common.configuration.GMEConfiguration;
import live.common.controller.audio.RingByteBuffer;
import live.utils.AudioResampler;
import live.utils.AudioUtils;

public class GMEAudioSource implements IAudioSource {
    private static final String TAG = "GMEAudioSource";
    /**
     * Used as both the connect and the read timeout in milliseconds; a read that waits longer
     * throws SocketTimeoutException, an IOException that ends the read loop.
     */
    private static final int TIME_OUT = 3000;
    /**
     * Defaults for enableVoiceChange when params lacks a value or holds one that cannot be cast to
     * float.
     */
    private static final float DEFAULT_DELAY = 0.08f;
    private static final float DEFAULT_DECAY = 0.65f;
    private static final float DEFAULT_PITCH = 10.0f;

    private AudioConfiguration mAudioConfiguration;
    private GMEConfiguration mGMEConfiguration;
    private SourceCallback mCallback;
    private DYAudioProcess mAudioProcess;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private Socket mSocket;
    private DataInputStream mDataInputStream;
    /**
     * Collects resampled bytes so frames of exactly minBufferSize can be cut out whatever length
     * the resampler returns.
     */
    private RingByteBuffer mRingByteBuffer;
    private volatile boolean mMute;
    private volatile boolean mIsPrivacyMode;
    private volatile boolean mIsVoiceChange = false;
    private volatile boolean mStopFlag;
    private volatile boolean mPauseFlag;

    private ByteBuffer mInputBuffer;
    private ByteBuffer mOutputBuffer;
    /**
     * Denoise staging: the input side gathers bytes until whole 10 ms blocks exist, the output
     * side holds denoised bytes until a full frame can be sent.
     */
    private RingByteBuffer mNoiseInputBuffer;
    private RingByteBuffer mNoiseOutputBuffer;

    /**
     * Holds the handler thread until mStopFlag is set, the stream ends or an IOException occurs.
     * Each startProcessor makes one connection.
     */
    private Runnable mReadRunnable = new Runnable() {
        @Override
        public void run() {
            DYLog.log_d(TAG, "ReadRunnable Start! " + mGMEConfiguration);

            try{
                mSocket = new Socket();
                mSocket.setSoTimeout(TIME_OUT);
                mSocket.connect(new InetSocketAddress("localhost", mGMEConfiguration.gmeServerPort), TIME_OUT);
                mDataInputStream =  new DataInputStream(mSocket.getInputStream());
                int minBufferSize = AudioUtils.getDefaultBufferSize(mAudioConfiguration);
                byte buffer[] = new byte[minBufferSize];
                byte[] temp = new byte[minBufferSize];
                int read;
                // Three frames of room; every pass drains it back below one frame in the loop
                // below.
                mRingByteBuffer = new RingByteBuffer(minBufferSize * 3);
                while (!mStopFlag) {
                    // While paused nothing is read from the socket; the flag is polled every 200
                    // ms, and an interrupt restores the flag and leaves this pause loop.
                    while (mPauseFlag){
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }

                    if(mDataInputStream == null) {
                        continue;
                    }

                    read = mDataInputStream.read(buffer, 0, minBufferSize);
                    // End of stream from the server ends the loop and closes the connection.
                    if(read < 0) {
                        break;
                    }
                    if(read > 0) {
                        // Treated as stereo when the server reports two channels and converted
                        // from the server sample rate to 44100, so the returned length can differ
                        // from read.
                        byte[] nBuffer = AudioResampler.convert(buffer, read, mGMEConfiguration.gmeAudioChannel == 2, false, mGMEConfiguration.gmeAudioSampleRate, 44100);
                        mRingByteBuffer.put(nBuffer, 0, nBuffer.length);
                    }
                    // Sends every whole frame now buffered; a remainder shorter than minBufferSize
                    // waits for the next read. temp is reused for every frame, so in the mute and
                    // plain paths the callback's array is overwritten by the next frame.
                    while(mRingByteBuffer.available() >= minBufferSize){
                        mRingByteBuffer.get(temp, 0, minBufferSize);
                        sendAudioFrame(temp, minBufferSize);
                    }
                }
            }catch (IOException e){
                DYLog.log_d(TAG, "ReadRunnable IOException : "+e);
            }finally {
                // Runs on every exit, including stop, end of stream and timeout, so each
                // connection is closed before the runnable returns.
                if(mSocket != null){
                    try {
                        mSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mSocket = null;
                }
                if(mDataInputStream != null) {
                    try {
                        mDataInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mDataInputStream = null;
                }
            }
            DYLog.log_d(TAG, "ReadRunnable Finished!");
        }
    };

    public GMEAudioSource(AudioConfiguration audioConfig, GMEConfiguration configuration, SourceCallback callback) {
        DYLog.log_d(TAG, "params:" + audioConfig +", "+configuration);
        mAudioConfiguration = audioConfig;
        mGMEConfiguration = configuration;
        mCallback = callback;
    }

    @Override
    public void startProcessor() {
        mStopFlag = false;
        DYLog.log_d(TAG, "startProcessor");
        mAudioProcess = new DYAudioProcess();
        // The noise suppression level is fixed here; sendAudioFrame also skips denoising when the
        // configured level is kNone.
        mAudioProcess.init(mAudioConfiguration.getFrequency(), mAudioConfiguration.getChannelCount(), mAudioConfiguration.getNoiseSuppressionLevel().getValue());
        // Direct little-endian buffers used only by processChangeVoice; a frame must fit in 256
        // KiB.
        mInputBuffer = ByteBuffer.allocateDirect(256 * 1024).order(ByteOrder.LITTLE_ENDIAN);
        mOutputBuffer = ByteBuffer.allocateDirect(256 * 1024).order(ByteOrder.LITTLE_ENDIAN);
        mNoiseInputBuffer = new RingByteBuffer(128000);
        mNoiseInputBuffer.clear();
        mNoiseOutputBuffer = new RingByteBuffer(128000);
        mNoiseOutputBuffer.clear();

        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        // The read loop starts asynchronously and is the only task posted to mHandler.
        mHandler.post(mReadRunnable);
        DYLog.log_d(TAG, "stopProcessor finished!");
    }

    @Override
    public void stopProcessor() {
        // Set first so the loop leaves at its next check.
        mStopFlag = true;
        DYLog.log_d(TAG, "stopProcessor");
        if(mHandler != null){
            // Drops the read runnable if it has not begun yet.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if(mHandlerThread != null){
            mHandlerThread.quitSafely();
            // Local copy because the reader thread nulls mSocket in its finally block.
            Socket socket = mSocket;
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Wakes the reader from the 200 ms pause sleep.
            mHandlerThread.interrupt();
            try {
                // Bounded wait; closing the socket above ends a blocked read.
                mHandlerThread.join(1000);
            } catch (InterruptedException e) {
                DYLog.log_e(TAG, "stopProcessor HandlerThread.join InterruptedException");
            }
            mHandlerThread = null;
        }

        // Freed only after the bounded wait, giving the reader up to one second to leave first.
        mInputBuffer = null;
        mOutputBuffer = null;

        if (mAudioProcess != null) {
            mAudioProcess.release();
            mAudioProcess = null;
        }

        if(mNoiseInputBuffer != null){
            mNoiseInputBuffer.clear();
            mNoiseInputBuffer = null;
        }

        if(mNoiseOutputBuffer != null){
            mNoiseOutputBuffer.clear();
            mNoiseOutputBuffer = null;
        }

        DYLog.log_d(TAG, "stopProcessor finished!");
    }

    @Override
    public void pauseProcessor(boolean flag) {
        DYLog.d(TAG, "pauseProcessor:" + flag);
        mPauseFlag = flag;
    }

    @Override
    public void setMute(boolean flag) {
        DYLog.d(TAG, "setMute:" + flag);
        mMute = flag;
    }

    @Override
    public void setPrivacyMode(boolean enable) {
        DYLog.d(TAG, "setPrivacyMode");
        mIsPrivacyMode = enable;
    }

    @Override
    public boolean isVoiceChange() {
        return mIsVoiceChange && mAudioProcess != null;
    }

    @Override
    public void enableVoiceChange(boolean enable, Map<String, Object> params) {
        // Does nothing before startProcessor or after stopProcessor, and mIsVoiceChange keeps its
        // previous value.
        if(mAudioProcess == null){
            return;
        }

        mIsVoiceChange = enable;
        if(enable) {
            float delay = DEFAULT_DELAY;
            float decay = DEFAULT_DECAY;
            float pitch = DEFAULT_PITCH;
            if(params != null) {
                try {
                    // The cast unboxes a Float; a missing key (null) or another type such as
                    // Double throws, is logged and leaves that default. Each of the three keys is
                    // read on its own.
                    pitch = (float) params.get("pitch");
                } catch (Exception e) {
                    Log.e(TAG, "pitch Exception : " + e);
                }

                try {
                    delay = (float) params.get("delay");
                } catch (Exception e) {
                    Log.e(TAG, "delay Exception : " + e);
                }

                try {
                    decay = (float) params.get("decay");
                } catch (Exception e) {
                    Log.e(TAG, "decay Exception : " + e);
                }
            }

            mAudioProcess.updateDelayParams(delay);
            mAudioProcess.updateDecayParams(decay);
            mAudioProcess.updatePitchParams(pitch);
        }else{
            // Disabling resets delay and decay to 0 and pitch to 1.0; the processor stays in
            // place.
            mAudioProcess.updateDelayParams(0.0f);
            mAudioProcess.updateDecayParams(0.0f);
            mAudioProcess.updatePitchParams(1.0f);
        }
    }

    private byte[] processChangeVoice(byte[] sourceData, int size){
        try {
            // Runs only while voice change is on and the processor and buffers exist; otherwise
            // the input comes back untouched.
            if (mIsVoiceChange && mAudioProcess != null && mInputBuffer != null && mOutputBuffer != null) {
                byte[] output = sourceData;
                if (mAudioProcess.isProcessEcho()) {
                    // Stages work in place on sourceData: each copies the current bytes into
                    // mInputBuffer, processes into mOutputBuffer and writes the result back into
                    // the same array.
                    mInputBuffer.clear();
                    mOutputBuffer.clear();
                    mInputBuffer.put(output, 0, size);
                    // rewind sets position to 0 without flipping, so the limit stays at capacity
                    // and the byte count is passed explicitly.
                    mInputBuffer.rewind();
                    // the echo output length becomes the input length of the next stage
                    size = mAudioProcess.processEchoBlock(mInputBuffer, mOutputBuffer, size);
                    if (size > 0) {
                        mOutputBuffer.get(output, 0, size);
                    }
                }

                if (mAudioProcess.isProcessSoundTouch()) {
                    mInputBuffer.clear();
                    mOutputBuffer.clear();
                    mInputBuffer.put(output, 0, size);
                    mInputBuffer.rewind();
                    int ret = mAudioProcess.processSoundTouchBlock(mInputBuffer, mOutputBuffer, size);
                    // Only ret bytes are copied back; if ret is smaller than size, the tail keeps
                    // the echo-stage bytes, and the caller still uses its own length.
                    if (ret > 0) {
                        mOutputBuffer.get(output, 0, ret);
                        mOutputBuffer.clear();
                    }
                }
                return output;
            }
        }catch (Exception e){
            Log.e(TAG, ""+e.toString());
        }
        return sourceData;
    }

    private void sendAudioFrame(byte[] data, int len){
        // handle mute
        if (mMute || mIsPrivacyMode) {
            // Mute and privacy send silence of the same length and skip denoise and voice change,
            // so bytes waiting in the noise buffers stay there until audio resumes.
            Arrays.fill(data, (byte)0);
            if (mCallback != null) {
                mCallback.onSourceData(data, 0, len);
            }
            return;
        }

        if(mNoiseOutputBuffer != null && mNoiseInputBuffer != null && mAudioConfiguration.getNoiseSuppressionLevel() != AudioConfiguration.NoiseSuppressionLevel.kNone){
            // Denoised bytes from earlier calls are sent before this frame is added, so this path
            // delivers audio at least one call late. Example with len 4096 and a 1764-byte block:
            // call one sends nothing and leaves 3528 denoised bytes, call two still has 3528 <
            // 4096 and leaves 7056, call three sends one frame.
            int outSize = mNoiseOutputBuffer.available();
            while(outSize >= len){
                // A fresh array per frame, since processChangeVoice works in place and the
                // callback receives the array.
                byte[] output = new byte[len];
                mNoiseOutputBuffer.get(output, 0, len);
                output = processChangeVoice(output, len);
                if(mCallback != null){
                    mCallback.onSourceData(output, 0, len);
                }
                outSize -= len;
            }

            mNoiseInputBuffer.put(data, 0, len);
            // Denoising runs on 10 ms blocks; bytes short of one block stay in mNoiseInputBuffer
            // for the next call.
            int blockSize = AudioUtils.getBufferSizeOf10MS(mAudioConfiguration);
            int inputSize = mNoiseInputBuffer.available();
            while(inputSize >= blockSize){
                byte[] t = new byte[blockSize];
                mNoiseInputBuffer.get(t, 0, blockSize);
                // Denoises t in place before it is queued for output.
                mAudioProcess.processDenoiseBlock(t, blockSize);
                mNoiseOutputBuffer.put(t, 0, blockSize);
                inputSize -= blockSize;
            }
        }else{
            // Without noise suppression the frame goes straight through voice change to the
            // callback within the same call.
            data = processChangeVoice(data, len);
            if(mCallback != null){
                mCallback.onSourceData(data, 0, len);
            }
        }
    }
}
