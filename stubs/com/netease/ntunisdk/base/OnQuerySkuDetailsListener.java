// Stand-in for the UniSDK host framework (an outside host program): the game's SKU-details callback.
package com.netease.ntunisdk.base;

import java.util.List;

public interface OnQuerySkuDetailsListener {
    void querySkuDetailsFinished(List<String> skuDetails);
}
