// Stand-in for the CC live engine (native screen capture, encode and RTMP push; not in this
// project): the engine's file-log hook.
package com.netease.cc.newlive;

public abstract class LiveUtils {
    public abstract void log2File(String tag, String msg);
}
