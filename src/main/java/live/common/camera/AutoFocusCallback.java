package live.common.camera;

import android.hardware.Camera;

/** Result of a focus-metering request. */
public interface AutoFocusCallback {
    void onAutoFocus(boolean success, Camera camera);
}
