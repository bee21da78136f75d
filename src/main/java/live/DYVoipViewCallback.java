/*
 * Callback contract with no behaviour of its own, covering window placement and toggling, starting
 * and stopping data output, and GL hooks that take a texture and sizes; three of these hooks
 * return an int.
 */
package live;

import android.opengl.EGLContext;

/** Hooks of a link-mic module into the camera view and its GL renderer. */
public interface DYVoipViewCallback {
    void setRemoteVideoPositionForVideo(float x, float y, float width, float height);

    void setPreviewSmallWindow(int width, int height, float x, float y, float w, float h);

    void toggleVideoWindow();

    void togglePreviewWindow();

    void startDataOutput(boolean videoData, int width, int height, int videoWidth, int videoHeight);

    void stopDataOutput();

    void setPKingImagePath(String path);

    /**
     * Takes an android.opengl EGLContext, which is an EGL14 context.
     */
    void pboCapture(int texture, EGLContext context, int width, int height, boolean mirror);

    int blendForPreview(int texture, int width, int height);

    int onDrawEncoderPre(int texture);

    int blendForEncoder(int texture, int width, int height);

    void onAttachedToGLSurfaceView();

    void onGLSurfaceViewChanged(int width, int height);
}
