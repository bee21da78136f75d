// Stand-in for the UniSDK host framework (an outside host program): the game's init callback.
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
