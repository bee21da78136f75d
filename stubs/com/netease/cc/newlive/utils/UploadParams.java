// Stand-in for the CC live engine (native capture, encode and push; not in this project): who
// uploads the cover.
package com.netease.cc.newlive.utils;

public class UploadParams {
    public String uid;
    public String token;
}
