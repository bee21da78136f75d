package com.evmeto.sdk.player.capture;

/**
 * A renderer that can record a GIF of what it draws.
 */
public interface ISupportCapture {
    void startCaptureGif(IStartCaptureCallback callback);

    void completeCapture(ICaptureResultCallback callback);

    void cancelCaptureGif();

    void setCaptureRequested(boolean requested);
}
