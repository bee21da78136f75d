package live.common.camera;

/** Camera device states. */
public enum CameraState {
    INIT, OPENED, PREVIEW
}
