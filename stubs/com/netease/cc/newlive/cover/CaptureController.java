// Stand-in for the CC live engine (native capture, encode and push; not in this project): frame
// capture; with no screen here nothing is captured.
package com.netease.cc.newlive.cover;

public class CaptureController {
    public void start(Capture capture) { }
}
