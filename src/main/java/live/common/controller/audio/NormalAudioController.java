/*
 * Captures microphone audio through an AudioProcessor and offers each block straight to one audio
 * encoder. It has no source listener, voice change, privacy mode or timestamped external input,
 * and those methods do nothing. Calls follow construct, prepare, start, stop, release, and
 * mIsRunning gates the capture callback so blocks arriving after stop are dropped.
 */
package live.common.controller.audio;

import java.util.Map;

import live.common.configuration.AudioConfiguration;
import live.common.controller.ISourceListener;
import live.common.encoder.IEncoderListener;
import live.common.encoder.audio.AudioNormalEncoder;

public class NormalAudioController implements IAudioController {
    private static final String TAG = "NormalAudioController";


    private AudioConfiguration mAudioConfiguration;

    private AudioProcessor mAudioProcessor;
    private AudioNormalEncoder mNormalAudioEncoder;

    private volatile boolean mIsRunning;
    private boolean mMicEnable;
    private boolean mMute;

    public NormalAudioController(AudioConfiguration configuration) {
        mAudioConfiguration = configuration;

        mNormalAudioEncoder = new AudioNormalEncoder(mAudioConfiguration);     //纯音频包

        mMicEnable = true;
    }

    @Override
    public void setEncodeListener(final IEncoderListener listener) {
        if (mNormalAudioEncoder != null) {
            mNormalAudioEncoder.setEncoderListener(listener);
        }
    }

    @Override
    public void setSourceListener(ISourceListener listener) {
    }

    @Override
    public void enableMic(boolean enable) {
        mMicEnable = enable;
    }

    @Override
    public int prepare() {
        // Returns the first nonzero code from encoder preparation or start, or 0 when both
        // succeed.
        int result = mNormalAudioEncoder.prepareEncoder();
        if (result != 0) return result;

        result = mNormalAudioEncoder.startEncoder();
        if (result != 0) return result;

        return 0;
    }

    @Override
    public int start() {
        // The processor is created only when the mic is enabled and none exists, so a repeated
        // start keeps the current one. With the mic off, no silence is fed and only the running
        // flag is set.
        if (mMicEnable && mAudioProcessor == null) {
            mAudioProcessor = new AudioProcessor(mAudioConfiguration,
                    new AudioProcessor.Callback() {
                        @Override
                        public void onSourceData(byte[] buffer, int offset, int size) {
                            if (!mIsRunning) {          // 如果停止，直接返回
                                return;
                            }

                            if (mNormalAudioEncoder != null && size > 0) {
                                mNormalAudioEncoder.offerEncoder(buffer, offset, size, false);
                            }
                        }
                    });

            mAudioProcessor.startProcessor();
            // Reapplies any mute set before a processor existed.
            mAudioProcessor.setMute(mMute);
        }

        mIsRunning = true;

        return 0;
    }

    @Override
    public void stop() {
        // Cleared first so callbacks already in flight stop offering data before the processor is
        // stopped.
        mIsRunning = false;

        if (mAudioProcessor != null) {
            mAudioProcessor.stopProcessor();
            mAudioProcessor = null;
        }
    }

    @Override
    public void pause(){
        // Pause is delegated to the processor rather than done through muting, and does nothing
        // when there is no processor.
        if (mAudioProcessor != null) {
            mAudioProcessor.pauseProcessor(true);
        }
    }

    @Override
    public void resume(){
        if (mAudioProcessor != null) {
            mAudioProcessor.pauseProcessor(false);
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
    public void mute(boolean mute) {
        // Stored even when no processor exists, so the next start applies it.
        mMute = mute;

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
        // External data is offered as given even while muted.
        if (mNormalAudioEncoder != null) {
            mNormalAudioEncoder.offerEncoder(buffer, 0, size, false);
        }
    }

    @Override
    public void fillExternalAudioData(byte[] buffer, int size, long pts) {
    }

    @Override
    public void enableVoiceChange(boolean enable, Map<String, Object> params) {
    }

    @Override
    public boolean isVoiceChange() {
        return false;
    }

    @Override
    public void setPrivacyMode(boolean enable) {
    }

    @Override
    public void enableExternalAudio(boolean enable) {
        // Enabling external audio stops capture, and disabling it starts capture again.
        if (enable) {
            stop();
        } else {
            start();
        }
    }
}
