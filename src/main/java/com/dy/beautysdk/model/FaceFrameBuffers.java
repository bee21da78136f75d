package com.dy.beautysdk.model;

import live.dymobileapi.DYMobile68;
import live.dymobileapi.FaceAttribute;

/** The faces tracked in one frame: count, the two screen-space faces the filters use, raw results. */
public class FaceFrameBuffers {
    /** How many faces were found. */
    public int frameIndex;
    public DYMobile68[] landmarkBuffers = {new DYMobile68(), new DYMobile68()};
    public FaceAttribute[] currentFaces;
    public FaceAttribute[] lastFaces;
    public byte[] yuvData;
}
