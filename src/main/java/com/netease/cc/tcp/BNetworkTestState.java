/*
 * Holds counters and a pass flag for a network test; reset zeroes them and logs.
 */
package com.netease.cc.tcp;

import com.netease.cc.common.log.Log;

public final class BNetworkTestState {

    public Boolean testPassed = false;
    public int testCount = 0;
    public int retryCount = 0;

    public final void reset() {
        Log.i("TAG_CONNECT", "resetBNetworktestState", false);
        testCount = 0;
        testPassed = false;
        retryCount = 0;
    }
}
