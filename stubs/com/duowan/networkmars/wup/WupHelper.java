// Stand-in for the dallevex network library's request helper (an outside library): the client's
// user-agent string.
package com.duowan.networkmars.wup;

import android.os.Build;

public class WupHelper {
    public static String getSHuYaUA() {
        return "adr&lh3&" + Build.VERSION.RELEASE;
    }
}
