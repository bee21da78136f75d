/*
 * Keeps one process-wide list of callbacks for the shared decoder texture. Adding the same
 * callback twice keeps a single entry, and removing an absent one does nothing.
 */
package com.evmeto.sdk.player.gltoolkit;

import com.evmeto.sdk.player.widget.GLSurfaceTexture;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Views that share one decoder texture register here to hear of it.
 */
public class GLSurfaceTextureObserver {
    /**
     * Copy-on-write, so the list can be walked while callbacks are added or removed.
     */
    private static final List<Callback> callbacks = new CopyOnWriteArrayList<>();

    public static void addCallback(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public interface Callback {
        void onTextureAvailable(GLSurfaceTexture texture);

        void onTextureUpdated(GLSurfaceTexture texture);
    }
}
