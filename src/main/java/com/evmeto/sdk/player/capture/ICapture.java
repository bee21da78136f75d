package com.evmeto.sdk.player.capture;

/**
 * Frame capture driven by a GL renderer: init with the frame buffer size, saveFrame after each
 * drawn frame.
 */
public interface ICapture {
    void init(int frameBufferWidth, int frameBufferHeight);

    void saveFrame();

    void startCapture(IStartCaptureCallback callback, int width, int height);

    void cancelCapture();

    void completeCapture(ICaptureResultCallback resultCallback);

    void surfaceDestroyed();
}
