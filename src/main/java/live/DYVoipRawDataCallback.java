package live;

/** Raw camera frames for a link-mic module. */
public interface DYVoipRawDataCallback {
    void onRawCameraPreview(byte[] nv21, int width, int height, int rotation);
}
