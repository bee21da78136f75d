/*
 * Captures audio from either the phone device or a GME source, passes each block through an
 * optional source listener, and offers it to a single audio encoder. A broadcast controller
 * reports GME mic open and close events, which switch the source type and rebuild the active
 * source through updateAudioSource. When the mic is disabled, a background thread feeds silent
 * blocks to the encoder at real-time pace instead. The expected order is construct, prepare,
 * start, stop, release. mIsRunning gates every source callback so that late data is dropped, and
 * mMute is reapplied to each newly created source.
 */
package live.common.controller.audio;

import java.util.Arrays;
import java.util.Map;

import live.DYLivecore;
import live.DYLog;
import live.common.configuration.AudioConfiguration;
import live.common.configuration.GMEConfiguration;
import live.common.controller.ISourceListener;
import live.common.controller.source.GMEAudioSource;
import live.common.controller.source.IAudioSource;
import live.common.controller.source.PhoneAudioSource;
import live.common.encoder.IEncoderListener;
import live.common.encoder.audio.AudioNormalEncoder;

public class GameAudioController implements IAudioController {

    private static final String TAG = "GameAudioController";
    private static final int AUDIO_SOURCE_PHONE_DEVICE = 0;
    private static final int AUDIO_SOURCE_GME = 1;

    /**
     * Defaults to phone capture. Only the GME mic callback changes it, and start and
     * updateAudioSource read it.
     */
    private int mAudioSourceType = AUDIO_SOURCE_PHONE_DEVICE;

    private AudioConfiguration mAudioConfiguration;

    private IAudioSource mAudioSource;
    private AudioNormalEncoder mNormalAudioEncoder;
    private GMEBroadcastController mGMEBroadcastController;

    private GMEConfiguration mGMEConfiguration;
    private ISourceListener mSourceListener;

    private DummyAudioThread mDummyAudioThread;

    /**
     * Volatile because the source callbacks read it while start, stop and updateAudioSource write
     * it. While it is false, every callback discards its block.
     */
    private volatile boolean mIsRunning;
    private boolean mMicEnable;
    private boolean mMute;
    private boolean mPaused;
    /**
     * Holds the mute state saved by the first pause so resume can restore it. Later pauses while
     * already paused leave it untouched.
     */
    private boolean mMuteBeforePause;

    public GameAudioController(AudioConfiguration configuration) {
        DYLog.log_d(TAG, "configuration=" + configuration);

        mAudioConfiguration = configuration;

        mNormalAudioEncoder = new AudioNormalEncoder(mAudioConfiguration);     //纯音频包

        mMicEnable = true;

        mGMEBroadcastController = new GMEBroadcastController(DYLivecore.INSTANCE().getContext(),
                new GMEBroadcastController.GMEBroadcastCallback() {
                    @Override
                    public void eventGMEMicState(boolean isOpen, GMEConfiguration configuration) {
                        // Switches source only when the event changes state. An open event during
                        // phone capture stores the new GME configuration and swaps to GME, and a
                        // close event during GME swaps back. A repeated open while already on GME
                        // is ignored, including its configuration.
                        if (isOpen && mAudioSourceType == AUDIO_SOURCE_PHONE_DEVICE) {
                            setAudioSourceType(AUDIO_SOURCE_GME);
                            setGMEConfiguration(configuration);
                            updateAudioSource();
                        }
                        if (!isOpen && mAudioSourceType == AUDIO_SOURCE_GME) {
                            setAudioSourceType(AUDIO_SOURCE_PHONE_DEVICE);
                            updateAudioSource();
                        }
                    }
                });
    }

    @Override
    public void setEncodeListener(final IEncoderListener listener) {
        DYLog.log_d(TAG, "setEncodeListener=" + listener);

        if (mNormalAudioEncoder != null) {
            mNormalAudioEncoder.setEncoderListener(listener);
        }
    }

    @Override
    public void setSourceListener(ISourceListener listener) {
        DYLog.log_d(TAG, "setSourceListener=" + listener);

        mSourceListener = listener;
    }

    @Override
    public void enableMic(boolean enable) {
        DYLog.log_d(TAG, "enableMic=" + enable);
        mMicEnable = enable;
    }

    @Override
    public int prepare() {
        DYLog.log_d(TAG, "prepare start");
        // Prepares and then starts the encoder, returning the first nonzero code from either step.
        // A result of 0 means both steps succeeded.
        int result = mNormalAudioEncoder.prepareEncoder();
        if (result != 0) return result;

        result = mNormalAudioEncoder.startEncoder();
        if (result != 0) return result;


        DYLog.log_d(TAG, "prepare end");
        return 0;
    }

    @Override
    public int start() {
        DYLog.log_d(TAG, "start start mIsRunning=" + mIsRunning);

        // A second start while running does nothing, so receivers are registered and a source is
        // built only once per start/stop cycle.
        if (mIsRunning) return 0;

        if (mGMEBroadcastController != null) mGMEBroadcastController.registerReceivers();

        if (mMicEnable) {
            if (mAudioSourceType == AUDIO_SOURCE_PHONE_DEVICE) {
                // The source is created fresh on every start, so the type chosen by the last GME
                // event takes effect here.
                mAudioSource = new PhoneAudioSource(mAudioConfiguration,
                        new IAudioSource.SourceCallback() {
                            @Override
                            public void onSourceData(byte[] buffer, int offset, int size) {
                                if (!mIsRunning) {         // 如果停止，直接返回
                                    return;
                                }

                                if (mSourceListener != null) {
                                    // The listener may return a different array, but offset and
                                    // size still come from the original call.
                                    buffer = mSourceListener.onSourceData(buffer, offset, size);
                                }

                                // Blocks with size 0 or less are never offered to the encoder.
                                if (mNormalAudioEncoder != null && size > 0) {
                                    mNormalAudioEncoder.offerEncoder(buffer, offset, size, false);
                                }
                            }
                        });
            } else if (mAudioSourceType == AUDIO_SOURCE_GME) {
                mAudioSource = new GMEAudioSource(mAudioConfiguration, mGMEConfiguration,
                        new IAudioSource.SourceCallback() {
                            @Override
                            public void onSourceData(byte[] buffer, int offset, int size) {
                                if (!mIsRunning) {          // 如果停止，直接返回
                                    return;
                                }

                                if (mSourceListener != null) {
                                    buffer = mSourceListener.onSourceData(buffer, offset, size);
                                }

                                if (mNormalAudioEncoder != null && size > 0) {
                                    mNormalAudioEncoder.offerEncoder(buffer, offset, size, false);
                                }
                            }
                        });
            }

            mAudioSource.startProcessor();
            // Reapplies any mute set while no source existed.
            mAudioSource.setMute(mMute);
        } else {
            // With the mic off, silence is fed so the encoder keeps producing output. The null
            // check prevents a second thread from being started.
            if (mDummyAudioThread == null) {
                mDummyAudioThread = new DummyAudioThread();
                mDummyAudioThread.start();
            }
        }

        // Set last, so callbacks from the just-started source drop data until setup has finished.
        mIsRunning = true;

        DYLog.log_d(TAG, "start end");

        return 0;
    }

    @Override
    public void stop() {
        DYLog.log_d(TAG, "stop start : mIsRunning=" + mIsRunning);

        // Cleared first so in-flight callbacks stop offering data before the source is torn down.
        mIsRunning = false;

        if (mGMEBroadcastController != null) {
            mGMEBroadcastController.unregisterReceivers();
        }

        if (mAudioSource != null) {
            mAudioSource.stopProcessor();
            mAudioSource = null;
        }

        if (mDummyAudioThread != null) {
            if (mDummyAudioThread.isAlive()) {
                mDummyAudioThread.interrupt();
                try {
                    // Waits for the silence thread to exit, so no silent block reaches the encoder
                    // after stop returns. If this thread is interrupted while waiting, its
                    // interrupt flag is restored.
                    mDummyAudioThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            mDummyAudioThread = null;
        }

        DYLog.log_d(TAG, "stop end");
    }

    @Override
    public void pause(){
        // Only the first pause records the prior mute state. For example, with mute false, calling
        // pause, pause, resume restores false rather than the true that the first pause set.
        if (!mPaused) {
            mMuteBeforePause = mMute;
            mPaused = true;
        }
        mute(true);
    }

    @Override
    public void resume(){
        if (mPaused) {
            mPaused = false;
            mute(mMuteBeforePause);
        }
    }

    @Override
    public void release() {
        DYLog.log_d(TAG, "release start");
        if (mNormalAudioEncoder != null) {
            mNormalAudioEncoder.stopEncoder();
            mNormalAudioEncoder.releaseEncoder();
            mNormalAudioEncoder = null;
        }

        if (mGMEBroadcastController != null) {
            mGMEBroadcastController.destory();
            mGMEBroadcastController = null;
        }
        DYLog.log_d(TAG, "release end");
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    @Override
    public void mute(boolean mute) {
        // Stored even when no source exists, so the next start or source switch applies it.
        mMute = mute;

        if (mAudioSource != null) {
            mAudioSource.setMute(mMute);
        }
    }

    @Override
    public boolean isMute() {
        return mMute;
    }

    @Override
    public void fillExternalAudioData(byte[] buffer, int size) {
        if (mNormalAudioEncoder != null) {
            // Muting zeroes the whole caller-supplied array in place, not just the first size
            // bytes.
            if (mMute) {
                Arrays.fill(buffer, (byte) 0);
            }

            mNormalAudioEncoder.offerEncoder(buffer, 0, size, false);
        }
    }

    @Override
    public void fillExternalAudioData(byte[] buffer, int size, long pts) {
        if (mNormalAudioEncoder != null) {
            if (mMute) {
                Arrays.fill(buffer, (byte) 0);
            }

            mNormalAudioEncoder.offerEncoder(buffer, 0, size, pts, false);
        }
    }

    @Override
    public synchronized void enableVoiceChange(boolean enable, Map<String, Object> params) {
        DYLog.log_d(TAG, "enableVoiceChange enable=" + enable + ", map=" + params);
        // Forwards to the current source only. With no source, the request is dropped and is not
        // replayed on the next start.
        if (mAudioSource != null) {
            mAudioSource.enableVoiceChange(enable, params);
        }
    }

    @Override
    public synchronized boolean isVoiceChange() {
        if (mAudioSource != null) {
            return mAudioSource.isVoiceChange();
        }
        return false;
    }

    @Override
    public synchronized void setPrivacyMode(boolean enable) {
        DYLog.log_d(TAG, "setPrivacyMode enable=" + enable);
        if (mAudioSource != null) {
            mAudioSource.setPrivacyMode(enable);
        }
    }

    @Override
    public void enableExternalAudio(boolean enable) {
        // External audio replaces capture: enabling it stops this controller's own sources, and
        // disabling it restarts them.
        if (enable) {
            stop();
        } else {
            start();
        }
    }

    // Feeds silent PCM to the encoder at real-time pace while the mic is disabled.
    private class DummyAudioThread extends Thread {

        private byte[] mMuteAudioData;
        private long mInterval;
        private static final int BUFFER_SIZE = 4096;

        public DummyAudioThread() {
            mMuteAudioData = new byte[BUFFER_SIZE];

            // The number of nanoseconds one 4096-byte block lasts, at 2 bytes per sample. For
            // 44100 Hz stereo, 44100*2*2 = 176400 bytes per second, so 1000000000*4096/176400 =
            // 23219954 ns, about 23.2 ms.
            mInterval = 1000000000L * BUFFER_SIZE / (mAudioConfiguration.getFrequency() * mAudioConfiguration.getChannelCount() * 2);
            Arrays.fill(mMuteAudioData, (byte) 0);
        }

        @Override
        public void run() {
            // Each pass offers one silent block, then sleeps for the rest of the interval so the
            // output matches real time.
            while (!this.isInterrupted()) {
                final long time = System.nanoTime();

                if (mNormalAudioEncoder != null) {
                    mNormalAudioEncoder.offerEncoder(mMuteAudioData, 0, mMuteAudioData.length, false);
                }

                final long duration = System.nanoTime() - time;
                long sleep = mInterval - duration;
                if (sleep > 0) {
                    try {
                        // Splits the nanoseconds into milliseconds and leftover nanos. For
                        // example, 22219954 ns becomes a sleep of 22 ms plus 219954 ns.
                        sleep(sleep / 1000000, (int) (sleep % 1000000));
                    } catch (InterruptedException e) {
                        // Restoring the interrupt flag makes the while condition end the loop.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }

    private void setAudioSourceType(int audioSourceType) {
        mAudioSourceType = audioSourceType;
    }

    private void setGMEConfiguration(GMEConfiguration gmeConfiguration) {
        DYLog.log_d(TAG, "setGMEConfiguration gmeConfiguration=" + gmeConfiguration);
        mGMEConfiguration = gmeConfiguration;
    }

    private void updateAudioSource() {
        // While silence is being fed, no capture source is created. The stored type applies on
        // the next start.
        if (mDummyAudioThread != null) {
            // Returns without touching mIsRunning or the current source.
            return;
        }

        // Cleared during the swap so callbacks from the outgoing source drop data. It is set true
        // again only after the new source has started.
        mIsRunning = false;

        if (mAudioSource != null) {
            mAudioSource.stopProcessor();
            mAudioSource = null;
        }

        if (mAudioSourceType == AUDIO_SOURCE_PHONE_DEVICE) {
            mAudioSource = new PhoneAudioSource(mAudioConfiguration,
                    new IAudioSource.SourceCallback() {
                        @Override
                        public void onSourceData(byte[] buffer, int offset, int size) {
                            if (!mIsRunning) {         // 如果停止，直接返回
                                return;
                            }

                            if (mSourceListener != null) {
                                buffer = mSourceListener.onSourceData(buffer, offset, size);
                            }

                            if (mNormalAudioEncoder != null && size > 0) {
                                mNormalAudioEncoder.offerEncoder(buffer, offset, size, false);
                            }
                        }
                    });
        } else if (mAudioSourceType == AUDIO_SOURCE_GME) {
            mAudioSource = new GMEAudioSource(mAudioConfiguration, mGMEConfiguration,
                    new IAudioSource.SourceCallback() {
                        @Override
                        public void onSourceData(byte[] buffer, int offset, int size) {
                            if (!mIsRunning) {          // 如果停止，直接返回
                                return;
                            }

                            if (mSourceListener != null) {
                                buffer = mSourceListener.onSourceData(buffer, offset, size);
                            }

                            if (mNormalAudioEncoder != null && size > 0) {
                                mNormalAudioEncoder.offerEncoder(buffer, offset, size, false);
                            }
                        }
                    });
        }

        // Reached only when the type matches neither constant, leaving no source and mIsRunning
        // false.
        if (mAudioSource == null) {
            return;
        }

        mAudioSource.startProcessor();
        // Carries the current mute state over to the replacement source.
        mAudioSource.setMute(mMute);

        mIsRunning = true;

        DYLog.log_d(TAG, "updateAudioSource mAudioSourceType=" + mAudioSourceType);
    }

}
