package com.dy.beautysdk;

/** Where the beauty pipeline found a face, in texture pixels, with the frame's size and flags. */
public interface IFaceDetectCallback {
    void onDetectedFace(boolean ok, int y, int x, int code, int width, int height, boolean landscape,
                        boolean previewFlip);
}
