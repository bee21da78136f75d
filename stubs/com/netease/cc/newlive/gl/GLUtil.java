// Stand-in for the CC live engine (native capture, encode and push; not in this project): no GL
// context to finish.
package com.netease.cc.newlive.gl;

public class GLUtil {
    public static void endRender() { }
}
