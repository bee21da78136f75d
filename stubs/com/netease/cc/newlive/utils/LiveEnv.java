// Stand-in for the CC live engine (native capture, encode and push; not in this project):
// environment flag.
package com.netease.cc.newlive.utils;

public class LiveEnv {
    public static boolean isDevEnv = false;
}
