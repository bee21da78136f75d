// Stand-in for the CC live engine (native screen capture, encode and RTMP push; not in this
// project): engine events.
package com.netease.cc.newlive;

public interface LiveEventListener {
    void onLiveMsgNew(int what, int cmd, int arg1, Object extra);

    void onAccessEventNew(int event, String msg);

    void onUploadSpeedTestProgressNew(int progress, int speed);

    void onUploadSpeedTestedNew(int a, int b, int c, int d, int e, int f, boolean ok, int g);
}
