// Stand-in for the CC live engine (native screen capture, encode and RTMP push; not in this
// project): engine error codes are negative.
package com.netease.cc.newlive;

public class CCLiveHelper {
    public static boolean isLiveError(int what) {
        return what < 0;
    }
}
