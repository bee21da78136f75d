package live.gles.decorate;

/** Sticker events: load errors, a face found or lost, and a finished sticker. */
public interface DYFaceEffectCallback {
    void onError(Exception e, String msg);

    void onDetectedFace(boolean found);

    void onComplete(String path, String name, boolean success);
}
