package com.evmeto.livesdk.i;

/**
 * Live-stream service controls as seen by the floating UI.
 */
public interface ILiveServiceApi {
    void setMute(boolean mute);

    void togglePrivacyMode();

    void stop();

    boolean isMuted();

    boolean isPrivacyMode();

    boolean isPushing();

    /**
     * Sends the game's extra data (business type, sub type and value) into the stream.
     */
    void sendPrivateData(int code, int index, String value);
}
