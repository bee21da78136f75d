/*
 * Feeds PCM audio into an AudioNormalEncoder, either from an AudioProcessor when the mic is
 * enabled or from a background thread that offers silent buffers at real-time pace when it is not.
 * prepare() readies and starts the encoder, start() and stop() switch the chosen source on and
 * off, and release() tears the encoder down. Mute state is held here and pushed into the processor
 * whenever one exists, and pause/resume layer a saved mute state on top of it. Callers can also
 * push their own PCM straight to the encoder through fillExternalAudioData.
 */
package live.common.controller.audio;

import java.util.Arrays;
import java.util.Map;

import live.common.configuration.AudioConfiguration;
import live.common.controller.ISourceListener;
import live.common.encoder.IEncoderListener;
import live.common.encoder.audio.AudioNormalEncoder;

public class ScreenAudioController implements IAudioController {
    private final static String TAG = "NormalAudioController";
    private AudioConfiguration mAudioConfiguration;
    private AudioNormalEncoder mNormalAudioEncoder;
    private AudioProcessor mAudioProcessor;
    /**
     * Volatile; the processor callback checks it before passing any data on.
     */
    private volatile boolean mIsRunning;
    private boolean mMute;
    private boolean mPaused;
    /**
     * Mute state captured on the first pause so resume can restore it.
     */
    private boolean mMuteBeforePause;
    /**
     * Read only by start(): true creates an AudioProcessor, false the silent DummyAudioThread.
     * Changing it does not affect a source that is already running.
     */
    private boolean mMicEnable;
    private ISourceListener mSourceListener;
    private DummyAudioThread mDummyAudioThread;


    public ScreenAudioController(AudioConfiguration audioConfig) {
        this.mAudioConfiguration = audioConfig;
        mNormalAudioEncoder = new AudioNormalEncoder(mAudioConfiguration);
        mMicEnable = true;
    }

    @Override
    public void setEncodeListener(IEncoderListener listener){
        if(mNormalAudioEncoder != null){
            mNormalAudioEncoder.setEncoderListener(listener);
        }
    }

    @Override
    public void setSourceListener(ISourceListener listener) {
        mSourceListener = listener;
    }

    @Override
    public void enableMic(boolean enable) {
        this.mMicEnable = enable;
    }

    @Override
    public int prepare() {
        int ret;
        // Stops at the first nonzero status and returns it unchanged, so the encoder is started
        // only after a successful prepare.
        ret = mNormalAudioEncoder.prepareEncoder();
        if(ret != 0){
            return ret;
        }
        ret = mNormalAudioEncoder.startEncoder();
        if(ret != 0){
            return ret;
        }
        return 0;
    }

    @Override
    public int start() {
        // Repeated calls while running return at once, so no second processor or thread is
        // created.
        if (mIsRunning) {
            return 0;
        }
        if(mMicEnable) {
            mAudioProcessor = new AudioProcessor(mAudioConfiguration, new AudioProcessor.Callback() {
                @Override
                public void onSourceData(byte[] data, int offset, int length) {
                    // mIsRunning is set only after the processor has started, so callbacks
                    // arriving before then are discarded; after stop() it also cuts off late
                    // callbacks.
                    if(!mIsRunning) return;

                    if (mSourceListener != null) {
                        // The listener may hand back a different array; offset and length are
                        // reused unchanged.
                        data = mSourceListener.onSourceData(data, offset, length);
                    }
                    if (mNormalAudioEncoder != null && length > 0) {
                        mNormalAudioEncoder.offerEncoder(data, offset, length, false);
                    }
                }
            });
            mAudioProcessor.startProcessor();
            // Carries a mute set before start() over to the new processor.
            mAudioProcessor.setMute(mMute);
        } else{
            // Only one silent thread is kept; stop() clears it so a later start creates a fresh
            // one.
            if(mDummyAudioThread == null) {
                mDummyAudioThread = new DummyAudioThread();
                mDummyAudioThread.start();
            }
        }
        mIsRunning = true;
        return 0;
    }

    @Override
    public void stop() {
        // Cleared first so the processor callback ignores anything still in flight.
        mIsRunning = false;
        if (mAudioProcessor != null) {
            mAudioProcessor.stopProcessor();
            mAudioProcessor = null;
        }
        if (mDummyAudioThread != null) {
            if (mDummyAudioThread.isAlive()) {
                // interrupt ends the sleep in run(), and join waits for the loop to exit so no
                // silent buffer reaches the encoder after stop returns. If this thread is itself
                // interrupted while joining, its flag is restored.
                mDummyAudioThread.interrupt();
                try {
                    mDummyAudioThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            mDummyAudioThread = null;
        }
    }

    @Override
    public void pause() {
        // Only the first pause records the prior mute state, otherwise a second pause would record
        // the forced true. Example: unmuted, pause, pause, resume ends unmuted.
        if (!mPaused) {
            mMuteBeforePause = mMute;
            mPaused = true;
        }
        mute(true);
    }

    @Override
    public void resume() {
        if (mPaused) {
            mPaused = false;
            mute(mMuteBeforePause);
        }
    }

    @Override
    public void release() {
        if (mNormalAudioEncoder != null) {
            mNormalAudioEncoder.stopEncoder();
            mNormalAudioEncoder.releaseEncoder();
            mNormalAudioEncoder = null;
        }
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    @Override
    public void mute(boolean isMute) {
        mMute = isMute;
        if (mAudioProcessor != null) {
            mAudioProcessor.setMute(mMute);
        }
    }

    @Override
    public boolean isMute() {
        return mMute;
    }

    @Override
    public void fillExternalAudioData(byte[] buffer, int size) {
        if(mNormalAudioEncoder != null) {
            // Zeroes the whole buffer, not only the first size bytes, and the zeroed data is still
            // offered to the encoder. Works whether or not start() has been called.
            if (mMute) {
                Arrays.fill(buffer, (byte) 0);
            }
            mNormalAudioEncoder.offerEncoder(buffer, 0, size, false);
        }
    }

    @Override
    public void fillExternalAudioData(byte[] buffer, int size, long pts) {
        if(mNormalAudioEncoder != null) {
            if (mMute) {
                Arrays.fill(buffer, (byte) 0);
            }
            mNormalAudioEncoder.offerEncoder(buffer, 0, size, pts, false);
        }
    }

    @Override
    public void enableExternalAudio(boolean enable) {
        // Enabling external audio stops the processor or silent thread; disabling restarts the
        // internal source through start().
        if(enable) {
            stop();
        }
        else{
            start();
        }
    }

    @Override
    public synchronized void setPrivacyMode(boolean enable) {
        if (mAudioProcessor != null) {
            mAudioProcessor.setPrivacyMode(enable);
        }
    }

    @Override
    public synchronized void enableVoiceChange(boolean enable, Map<String, Object> params) {
        if (mAudioProcessor != null) {
            mAudioProcessor.enableVoiceChange(enable, params);
        }
    }

    @Override
    public synchronized boolean isVoiceChange() {
        if (mAudioProcessor != null) {
            return mAudioProcessor.isVoiceChange();
        }
        return false;
    }

    /**
     * 静音线程，控制编码器的正常运行
     */
    private class DummyAudioThread extends Thread {
        private final static int BUFFER_SIZE = 4096;
        private byte[] mMuteAudioData = new byte[BUFFER_SIZE];
        private long mInterval;

        public DummyAudioThread() {
            Arrays.fill(mMuteAudioData, (byte)0);
            // Bytes per second, counting two bytes per sample per channel.
            int bps = mAudioConfiguration.getFrequency() * mAudioConfiguration.getChannelCount() * 2;
            // Nanoseconds that one 4096-byte buffer lasts. At 44100 Hz stereo, bps is 176400 and
            // the interval is 4096e9 / 176400 ≈ 23,219,954 ns, about 23.2 ms.
            mInterval = 1000L * 1000 * 1000 * BUFFER_SIZE / (bps);
        }

        @Override
        public void run() {
            while (!isInterrupted()) {

                long before = System.nanoTime();
                if (mNormalAudioEncoder != null) {
                    mNormalAudioEncoder.offerEncoder(mMuteAudioData, 0, mMuteAudioData.length, false);
                }
                long after = System.nanoTime();

                // Subtracts the time spent in offerEncoder so each pass takes about one buffer's
                // duration; if the offer took longer, the loop goes on without sleeping.
                long duration = mInterval - (after -before);
                if(duration > 0) {
                    try {
                        // Splits nanoseconds into milliseconds and leftover nanoseconds, e.g.
                        // 23,219,954 becomes 23 ms and 219,954 ns.
                        sleep(duration / (1000*1000), (int)(duration % (1000*1000)));
                    } catch (InterruptedException e) {
                        // Restoring the interrupt flag makes the while condition false, ending the
                        // thread.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }
}
