package com.netease.cc.newlive.utils;

/* Stand-in for the CC live engine (native capture, encode and push; not in this project): environment flag. */
public class LiveEnv {
    public static boolean isDevEnv = false;
}
