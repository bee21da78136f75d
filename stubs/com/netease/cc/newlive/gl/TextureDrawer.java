package com.netease.cc.newlive.gl;

import java.nio.FloatBuffer;

/* Stand-in for the CC live engine (native capture, encode and push; not in this project): draws nothing (no GL here). */
public class TextureDrawer {
    public void draw(int textureId, FloatBuffer vertex, FloatBuffer texture) { }
}
