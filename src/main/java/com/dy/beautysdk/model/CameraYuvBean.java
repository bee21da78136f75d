/*
 * Holds one camera frame and its metadata; the filters read isLandscape and isFrontCamera from it.
 */
package com.dy.beautysdk.model;

/** One camera frame (NV21) with its orientation and which camera took it. */
public class CameraYuvBean {
    public byte[] yuvBytes;
    public int width;
    public int height;
    public int orientation;
    public boolean isFrontCamera;
    public boolean isLandscape;

    public CameraYuvBean(byte[] yuvBytes, int width, int height, int orientation, boolean isFrontCamera,
                         boolean isLandscape) {
        // The byte array is stored by reference, not copied, so later writes by the caller show
        // through.
        this.yuvBytes = yuvBytes;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.isFrontCamera = isFrontCamera;
        this.isLandscape = isLandscape;
    }

    @Override
    public String toString() {
        // The pixel bytes are left out of the text.
        return "CameraYuvBean{" + width + "x" + height + ", orientation=" + orientation + ", front=" + isFrontCamera
                + ", landscape=" + isLandscape + "}";
    }
}
