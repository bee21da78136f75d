/*
 * Declares the camera operations the preview path needs: applying a CameraConfiguration, opening
 * and releasing the device, running preview onto a SurfaceTexture and switching cameras. It also
 * covers zoom, focus and metering areas, exposure, flash and raw parameters by key. Data listeners
 * attach as java.util.Observer instances.
 */
package live.common.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Observer;

import live.common.camera.bean.CameraInfoBean;
import live.common.configuration.CameraConfiguration;

/** A camera device as CameraProxy drives it. */
public interface ICamera {
    void setConfiguration(CameraConfiguration configuration);

    int openCamera();

    void releaseCamera();

    void startPreview();

    void stopPreview();

    void setSurfaceTexture(SurfaceTexture surface);

    boolean switchCamera();

    boolean isSupportFlashTorch();

    boolean isSupprotAutoFocus();

    int getZoom();

    int getMaxZoom();

    void setZoom(int zoom);

    /**
     * AutoFocusCallback here is unqualified and not imported, so it is a type of this package, not
     * the android.hardware.Camera.AutoFocusCallback that autoFocus takes.
     */
    void setFocusMetering(ArrayList<Camera.Area> focusAreas, ArrayList<Camera.Area> meteringAreas,
                          AutoFocusCallback callback, boolean manual);

    void autoFocus(Camera.AutoFocusCallback callback);

    void cancelAutoFocus();

    void setFocusMode(String mode);

    boolean setExposureCompensation(int exposureLevel);

    boolean setCameraParams(String key, Object value);

    boolean getAutoExposureLock();

    void setAutoExposureLock(boolean lock);

    boolean switchFlash();

    CameraInfoBean getCameraInfor();

    CameraState getCameraState();

    void addDataObserver(Observer observer);

    void deleteDataObserver(Observer observer);
}
