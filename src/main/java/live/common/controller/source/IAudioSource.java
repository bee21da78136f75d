package live.common.controller.source;

import java.util.Map;

/** A PCM source (phone mic or the game voice socket) feeding the audio controller. */
public interface IAudioSource {
    interface SourceCallback {
        void onSourceData(byte[] buffer, int offset, int size);
    }

    void startProcessor();

    void stopProcessor();

    void pauseProcessor(boolean pause);

    void setMute(boolean mute);

    void setPrivacyMode(boolean privacy);

    boolean isVoiceChange();

    void enableVoiceChange(boolean enable, Map<String, Object> params);
}
