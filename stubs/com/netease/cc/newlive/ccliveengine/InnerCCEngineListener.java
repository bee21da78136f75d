// Stand-in for the CC live engine (native capture, encode and push; not in this project): engine
// event listener.
package com.netease.cc.newlive.ccliveengine;

public interface InnerCCEngineListener {
    void onEvent(int what, Object extra);

    String getCoverDir();
}
