// Stand-in for the CC live engine (native capture, encode and push; not in this project): an
// off-screen frame of the set size, read back as a blank bitmap.
package com.netease.cc.newlive.render;

import android.graphics.Bitmap;

public class FrameRenderer {
    private int width = 1;
    private int height = 1;
    public void setSize(int w, int h) { width = Math.max(1, w); height = Math.max(1, h); }
    public void bind(boolean clear) { }
    public int getTextureId() { return -1; }
    public Bitmap readBitmap() { return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); }
}
