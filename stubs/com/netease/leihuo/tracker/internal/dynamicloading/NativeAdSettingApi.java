// Stand-in for the ad plug-in's settings API (an outside ad service): holds the settings and
// uploads the kept events on request.
package com.netease.leihuo.tracker.internal.dynamicloading;

public class NativeAdSettingApi {
    private final DynamicLoader loader;

    NativeAdSettingApi(DynamicLoader loader) {
        this.loader = loader;
    }

    public void upload() {
        loader.upload();
    }

    public int getLastInterval() {
        return loader.uploadInterval;
    }

    public void setUploadInterval(int second) {
        loader.uploadInterval = second;
    }

    public void setAdult(boolean adult) {
        loader.adult = adult;
    }

    public boolean isAdult() {
        return loader.adult;
    }

    public boolean isGDPR() {
        return loader.gdpr;
    }

    public void setGDPR(boolean gdpr) {
        loader.gdpr = gdpr;
    }
}
