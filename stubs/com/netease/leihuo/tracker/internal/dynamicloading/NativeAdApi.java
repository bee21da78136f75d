// Stand-in for the ad plug-in's ad API (an outside ad service): it has no ads, so none is ever loaded
// or shown.
package com.netease.leihuo.tracker.internal.dynamicloading;

import android.app.Activity;
import android.content.Context;

import com.netease.leihuo.tracker.PreloadCallback;
import com.netease.leihuo.tracker.TrackerCallback;

public class NativeAdApi {

    public void showFullAdView(Activity activity, String placementId, boolean autoReload, TrackerCallback callback) {
    }

    public void preload(Context context, String placementId, boolean autoLoadNext, PreloadCallback callback) {
    }

    public boolean isLoaded(String placementId) {
        return false;
    }

    public void deleteCache(String placementId) {
    }

    public void deleteCache() {
    }
}
