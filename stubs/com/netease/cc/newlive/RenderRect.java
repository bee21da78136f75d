// Stand-in for the CC live engine (native capture, encode and push; not in this project): a render
// rectangle holding what the GL compositor would draw; it has no texture.
package com.netease.cc.newlive;

import android.graphics.Bitmap;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class RenderRect {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final int id = IDS.incrementAndGet();
    private int type;
    private int weight;
    private int renderType;
    private float[] baseTexture;
    private int videoWidth;
    private int videoHeight;
    public String mBmpInfo;

    public static class Builder {
        private int type;
        private int weight;
        public Builder withType(int value) { type = value; return this; }
        public Builder withWeight(int value) { weight = value; return this; }
        public RenderRect build() { RenderRect r = new RenderRect(); r.type = type; r.weight = weight; return r; }
    }

    public void setRenderType(int value) { renderType = value; }
    public void setBaseTextureArr(float[] value) { baseTexture = value; }
    public void setVideoSize(int width, int height) { videoWidth = width; videoHeight = height; }
    public void copy(RenderRect other) { weight = other.weight; baseTexture = other.baseTexture; mBmpInfo = other.mBmpInfo; }
    public int getId() { return id; }
    public int getType() { return type; }
    public int getWeight() { return weight; }
    public boolean isEnable() { return mBmpInfo != null; }
    public void updateFB() { }
    public int getTextureId() { return -1; }
    public FloatBuffer getFBVertex() { return FloatBuffer.allocate(8); }
    public FloatBuffer getFBTexture() { return baseTexture == null ? FloatBuffer.allocate(8) : FloatBuffer.wrap(baseTexture); }
    public void setBitmap(Bitmap bitmap, int width, int height, int color) {
        mBmpInfo = bitmap == null ? null : width + "x" + height + "#" + Integer.toHexString(color);
    }
}
