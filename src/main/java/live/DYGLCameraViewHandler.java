/*
 * Routes four message codes, queued on the Looper this handler is bound to, to a camera view or a
 * renderer so that their callbacks run on that Looper's thread. The no-argument Handler
 * constructor binds it to the Looper of the thread that constructs it. Both targets are held only
 * weakly. If a message's target has already been collected, the message is dropped with no error.
 */
package live;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import live.gles.DYGLRenderer;

public class DYGLCameraViewHandler extends Handler {
    public static final int MSG_RENDER_SURFACE_CREATE = 1;
    public static final int MSG_RENDER_SURFACE_CHANGE = 2;
    public static final int MSG_CAMERA_OPEN_SUCCESS = 3;
    public static final int MSG_CAMERA_PREVIEW_FINISHED = 4;

    /**
     * Weak references let a view or renderer be collected while messages for it are still queued.
     */
    WeakReference<DYGLCameraView> mCameraViewReference;
    WeakReference<DYGLRenderer> mRenderReference;

    public DYGLCameraViewHandler(DYGLCameraView cameraView, DYGLRenderer renderer) {
        mCameraViewReference = new WeakReference<>(cameraView);
        mRenderReference = new WeakReference<>(renderer);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Both references are read once for each message. Each case checks only the target it
        // uses, so camera-open still reaches the renderer after the view is gone.
        DYGLCameraView cameraView = mCameraViewReference.get();
        DYGLRenderer renderer = mRenderReference.get();

        switch (msg.what) {
            case MSG_RENDER_SURFACE_CREATE:
                if (cameraView == null) {
                    return;
                }

                cameraView.onSurfaceCreate();
                break;

            case MSG_RENDER_SURFACE_CHANGE:
                if (cameraView == null) {
                    return;
                }
                cameraView.onSurfaceChanged();
                break;

            case MSG_CAMERA_OPEN_SUCCESS:
                if (renderer == null) {
                    return;
                }

                renderer.cameraStartPreview();
                break;

            case MSG_CAMERA_PREVIEW_FINISHED:
                if (cameraView == null) {
                    return;
                }
                cameraView.cameraPreviewFinished();
                break;

            // Unknown codes are ignored.
            default:
                break;
        }
    }
}
