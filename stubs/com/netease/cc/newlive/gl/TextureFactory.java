// Stand-in for the CC live engine (native capture, encode and push; not in this project): texture
// coordinates of a full quad.
package com.netease.cc.newlive.gl;

public class TextureFactory {
    public static final int NORMAL = 0;

    public static float[] getTextureCoords(int rotation, boolean flipHorizontal, boolean flipVertical) {
        float l = flipHorizontal ? 1f : 0f, r = 1f - l, b = flipVertical ? 1f : 0f, t = 1f - b;
        return new float[] {l, b, r, b, l, t, r, t};
    }
}
