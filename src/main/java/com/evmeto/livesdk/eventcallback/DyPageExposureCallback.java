/*
 * Listener type told when a tagged page resumes or pauses.
 */
package com.evmeto.livesdk.eventcallback;

public interface DyPageExposureCallback extends DYBaseCallback {

    int PAGE_MAIN_TAG = 1;

    String desc = "页面曝光回调";

    void onResume(int pageTag);


    void onPause(int pageTag);


}
