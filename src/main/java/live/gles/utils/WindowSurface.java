/*
 * Gives a renderer a GLES2 target on an encoder's input surface. The constructor gets the default
 * display, picks a recordable RGBA8888 config, and makes a context that shares the given one along
 * with a window surface. makeCurrent and swapBuffers do nothing and return nothing useful once
 * setup has failed or after release. release may be called more than once.
 */
package live.gles.utils;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

/**
 * An EGL window surface on an encoder's input surface, with its own display and GLES2 context
 * (sharing the given one). EGL failures are logged, never thrown.
 */
public class WindowSurface {
    private static final String TAG = "WindowSurface";

    /**
     * Each starts as EGL_NO_*, so a setup that fails part way leaves the rest at these values,
     * which the other methods test.
     */
    private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mSurface = EGL14.EGL_NO_SURFACE;
    private Surface mWindow;

    public WindowSurface(EGLContext sharedContext, Surface surface) {
        mWindow = surface;
        try {
            mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // The two ints receive the EGL major and minor version.
            if (mDisplay == null || !EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
                Log.e(TAG, "eglInitialize failed");
                return;
            }
            // EGL_RECORDABLE_ANDROID asks for a config whose surfaces a video encoder can take
            // frames from; EGL_OPENGL_ES2_BIT matches the version-2 context below.
            int[] attributes = {
                    EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Only the first matching config is asked for and used.
            if (!EGL14.eglChooseConfig(mDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                Log.e(TAG, "no EGL config");
                return;
            }
            int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
            // Sharing the given context makes its textures usable in this one, so a frame drawn
            // elsewhere can be redrawn onto the encoder surface.
            mContext = EGL14.eglCreateContext(mDisplay, configs[0],
                    sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext, contextAttributes, 0);
            // On failure this returns EGL_NO_SURFACE, which turns makeCurrent and swapBuffers into
            // no-ops.
            mSurface = EGL14.eglCreateWindowSurface(mDisplay, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        } catch (Throwable e) {
            // Any throwable, not just an EGL error, is only logged, so the object is always built.
            Log.e(TAG, "EGL setup failed: " + e);
        }
    }

    public void makeCurrent() {
        if (mSurface == null || mSurface == EGL14.EGL_NO_SURFACE) {
            return;
        }
        // Binds this surface and context to the calling thread; a failure is logged and drawing
        // then goes to whatever was current.
        if (!EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext)) {
            Log.e(TAG, "eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers() {
        if (mSurface == null || mSurface == EGL14.EGL_NO_SURFACE) {
            return false;
        }
        // Posting the back buffer is what hands the drawn frame to the surface's consumer.
        return EGL14.eglSwapBuffers(mDisplay, mSurface);
    }

    public void release(boolean releaseSurface) {
        try {
            if (mDisplay != null && mDisplay != EGL14.EGL_NO_DISPLAY) {
                // Unbinds first; EGL does not free a surface or context that is still current
                // until it is released.
                EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (mSurface != null && mSurface != EGL14.EGL_NO_SURFACE) {
                    EGL14.eglDestroySurface(mDisplay, mSurface);
                }
                if (mContext != null && mContext != EGL14.EGL_NO_CONTEXT) {
                    EGL14.eglDestroyContext(mDisplay, mContext);
                }
                EGL14.eglTerminate(mDisplay);
            }
        } catch (Throwable e) {
            Log.e(TAG, "EGL release failed: " + e);
        }
        // Resetting to EGL_NO_* makes a second release skip the EGL calls and turns later
        // makeCurrent and swapBuffers into no-ops.
        mDisplay = EGL14.EGL_NO_DISPLAY;
        mContext = EGL14.EGL_NO_CONTEXT;
        mSurface = EGL14.EGL_NO_SURFACE;
        // The Surface is released only when the caller asks; mWindow is cleared either way, so it
        // is never released twice.
        if (releaseSurface && mWindow != null) {
            mWindow.release();
        }
        mWindow = null;
    }
}
