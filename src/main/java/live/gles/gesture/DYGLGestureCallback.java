package live.gles.gesture;

/** Tells which gesture effect is being shown. */
public interface DYGLGestureCallback {
    void onShow(int gestureIndex, String name);
}
