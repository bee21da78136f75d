package com.dy.beautysdk.model;

/** The camera preview as the host describes it. */
public class FrameInfo {
    public int previewWidth;
    public int previewHeight;
    public int rotation;
    public int format;
    public boolean mirrored;
}
