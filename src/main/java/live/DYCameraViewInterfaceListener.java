package live;

/** Camera view events for the host. */
public interface DYCameraViewInterfaceListener {
    void onSurfaceCreated();

    void onCameraOpenFailed(String msg);

    void onCameraPreview(int cameraId);
}
