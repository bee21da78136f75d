package live;

/** Tells the camera view where a face was found (screen coordinates), for focus and metering. */
public interface IFaceDetectCallback {
    void onDetectedFace(boolean ok, int x, int y, int code);
}
