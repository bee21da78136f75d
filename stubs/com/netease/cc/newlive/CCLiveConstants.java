// Stand-in for the CC live engine (native screen capture, encode and RTMP push; not in this
// project): engine constants.
package com.netease.cc.newlive;

public class CCLiveConstants {
    public enum URL_TYPE { CC }

    public enum CAPTURE_MODE { SCREEN_LIVE }

    public static final int CAPTURE_TYPE_SCREEN_RECORDER_SDK = 4;
    public static final int CLIENT_TYPE_ANDROID_SDK = 1015;
}
