package com.evmeto.standin;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a granted screen capture (see {@link ShadowMediaProjectionManager}): its virtual
 * displays are the display manager's, shown on the surface given, which gets a frame every 100 ms
 * (as the screen's compositor would post one) until the capture (or, with legacy graphics, the surface) ends; stop() ends
 * the capture and tells the callbacks.
 */
@Implements(MediaProjection.class)
public class ShadowMediaProjection {
    private Context context;
    private final List<MediaProjection.Callback> callbacks = new ArrayList<>();
    private final List<VirtualDisplay> displays = new ArrayList<>();
    private boolean stopped;

    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
        this.context = context;
    }

    @Implementation
    protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
        callbacks.add(callback);
    }

    @Implementation
    protected void unregisterCallback(MediaProjection.Callback callback) {
        callbacks.remove(callback);
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                  Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        if (stopped) {
            throw new IllegalStateException("the capture has stopped");
        }
        VirtualDisplay display = context.getSystemService(DisplayManager.class)
                .createVirtualDisplay(name, width, height, dpi, surface, flags, callback, handler);
        displays.add(display);
        postFrames(surface, new Handler(Looper.getMainLooper()));
        return display;
    }

    private void postFrames(final Surface surface, final Handler handler) {
        Object shadow = Shadow.extract(surface);
        // with native graphics such a surface has no native object and never counts as valid
        final boolean legacy = shadow instanceof ShadowSurface;
        final SurfaceTexture texture = legacy ? ((ShadowSurface) shadow).getSurfaceTexture()
                : ShadowCapturedSurfaceTexture.behind(surface.toString());
        if (texture == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stopped || (legacy && !surface.isValid())) {
                    return;
                }
                ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                        ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
                handler.postDelayed(this, 100);
            }
        });
    }

    @Implementation
    protected void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        for (VirtualDisplay display : displays) {
            display.release();
        }
        for (MediaProjection.Callback callback : new ArrayList<>(callbacks)) {
            callback.onStop();
        }
    }

    public List<VirtualDisplay> getDisplays() {
        return displays;
    }
}
