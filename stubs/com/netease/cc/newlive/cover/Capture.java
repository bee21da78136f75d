// Stand-in for the CC live engine (native capture, encode and push; not in this project): one frame
// capture request.
package com.netease.cc.newlive.cover;

import com.netease.cc.newlive.cover.CoverHelper.BitmapCallback;

public class Capture {
    public BitmapCallback callback;

    public static class Builder {
        private BitmapCallback callback;
        public Builder setCallback(BitmapCallback value) { callback = value; return this; }
        public Capture build() { Capture c = new Capture(); c.callback = callback; return c; }
    }
}
