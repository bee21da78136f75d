// Stand-in for the CC live engine (native capture, encode and push; not in this project): draws
// nothing (no GL here).
package com.netease.cc.newlive.gl;

import java.nio.FloatBuffer;

public class TextureDrawer {
    public void draw(int textureId, FloatBuffer vertex, FloatBuffer texture) { }
}
