// Stand-in for the CC live engine (native capture, encode and push; not in this project): the cover
// upload is not sent; it only logs.
package com.netease.cc.newlive.utils;

import java.io.File;

public class HttpUtils {
    public static String uploadImage(String url, File file, String uid, String token) {
        android.util.Log.i("HttpUtils", "cover " + file + " for " + uid + " not sent (stand-in)");
        return null;
    }
}
