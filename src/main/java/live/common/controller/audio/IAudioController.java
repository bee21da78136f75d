/*
 * Declares the audio path's life cycle (prepare, start, pause, resume, stop, release) and its
 * switches: mic, mute, privacy mode, external PCM and voice change. Encoded output goes to an
 * IEncoderListener, and raw PCM is offered to an ISourceListener.
 */
package live.common.controller.audio;

import java.util.Map;

import live.common.controller.ISourceListener;
import live.common.encoder.IEncoderListener;

/** An audio capture-and-encode path of the recorder. */
public interface IAudioController {
    void setEncodeListener(IEncoderListener listener);

    void setSourceListener(ISourceListener listener);

    void enableMic(boolean enable);

    int prepare();

    int start();

    void stop();

    void pause();

    void resume();

    void release();

    boolean isRunning();

    void mute(boolean mute);

    boolean isMute();

    void fillExternalAudioData(byte[] data, int size);

    /**
     * External PCM can be pushed with or without a caller-given timestamp.
     */
    void fillExternalAudioData(byte[] data, int size, long timestamp);

    void enableExternalAudio(boolean enable);

    void setPrivacyMode(boolean privacy);

    void enableVoiceChange(boolean enable, Map<String, Object> params);

    boolean isVoiceChange();
}
