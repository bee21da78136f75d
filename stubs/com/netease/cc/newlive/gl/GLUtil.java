package com.netease.cc.newlive.gl;

/* Stand-in for the CC live engine (native capture, encode and push; not in this project): no GL context to finish. */
public class GLUtil {
    public static void endRender() { }
}
