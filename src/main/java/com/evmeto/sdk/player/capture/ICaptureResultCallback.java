package com.evmeto.sdk.player.capture;

/**
 * End of a GIF capture: the first frame's file, then the GIF's path or a failure.
 */
public interface ICaptureResultCallback {
    void onCompleting();

    void onFirstFrame(String path);

    void onSuccess(String gifPath);

    void onFail(String msg);
}
