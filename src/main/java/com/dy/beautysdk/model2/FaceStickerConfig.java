package com.dy.beautysdk.model2;

/**
 * One sticker entry of params2.json: "d" face-anchored 2D, "v" background sequence, "f" 3D. Frames
 * are path/folderName_%03d.png.
 */
public class FaceStickerConfig {
    public String type;
    public String folderName;
    public String path;
    public int frameCount;
    public long frameDuration;
    public int leftIndex;
    public int rightIndex;
    public int width;
    public int height;
    public int scaleWidth;
    public int alignX;
    public int alignY;
    public int[] alignIndexList;
    public float scale;
    public float transX;
    public float transY;
}
