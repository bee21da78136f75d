/*
 * Operations a player calls on its video view: sizing, layout, visibility, window size and
 * surface-availability notices.
 */
package com.evmeto.sdk.player.listener;

import com.evmeto.sdk.player.Size;

public interface VideoViewWrapper2 {
    void setVideoSize(int videoWidth, int videoHeight);
    void setVideoLayout(int layout);
    void notifySurfaceAvailable();
    void setVisible(boolean visible);
    Size getWindowSize();
    void setOnSurfaceAvailableListener(OnSurfaceAvailableListener surfaceAvailableListener);
}
