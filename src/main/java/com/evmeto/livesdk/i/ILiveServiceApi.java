package com.evmeto.livesdk.i;

/**
 * Live-stream service controls as seen by the floating UI.
 */
public interface ILiveServiceApi {
    void setMute(boolean mute);

    void start();

    void stop();

    boolean isLiving();

    boolean isConnected();

    boolean isPaused();

    /**
     * Reports an event as a numeric code with a level and free-text description.
     */
    void sendEvent(int code, int level, String description);
}
