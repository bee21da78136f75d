// Stand-in for the CC live engine (native capture, encode and push; not in this project): bitmap
// scaling.
package com.netease.cc.newlive.render.image;

import android.graphics.Bitmap;

public class ImageScaler {
    public static Bitmap scale(Bitmap source, int width, int height) {
        return source == null ? null : Bitmap.createScaledBitmap(source, width, height, true);
    }
}
