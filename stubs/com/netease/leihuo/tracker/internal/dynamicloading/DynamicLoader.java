// Stand-in for the ad tracker's plug-in (an outside ad and attribution service, loaded at run time).
// It keeps the game's events until they are uploaded and holds the settings; it has no ads to show.
package com.netease.leihuo.tracker.internal.dynamicloading;

import android.content.Context;

import com.netease.leihuo.tracker.InitializeListener;

import java.util.ArrayList;
import java.util.List;

public class DynamicLoader {
    final List<String> pendingEvents = new ArrayList<>();
    final List<String> uploadedEvents = new ArrayList<>();
    int uploadInterval = 60;
    boolean adult;
    boolean gdpr = true;
    private final NativeAdEventApi eventApi = new NativeAdEventApi(this);
    private final NativeAdApi adApi = new NativeAdApi();
    private final NativeAdSettingApi settingApi = new NativeAdSettingApi(this);

    public DynamicLoader(Context context, String appId, String appKey, boolean debug, InitializeListener listener) {
    }

    public NativeAdEventApi createNativeAdEventApi() {
        return eventApi;
    }

    public NativeAdApi createNativeAdApi() {
        return adApi;
    }

    public NativeAdSettingApi createNativeAdSettingApi() {
        return settingApi;
    }

    /** The events that are kept for the next upload, oldest first. */
    public synchronized List<String> getPendingEvents() {
        return new ArrayList<>(pendingEvents);
    }

    /** The events that have been uploaded, oldest first. */
    public synchronized List<String> getUploadedEvents() {
        return new ArrayList<>(uploadedEvents);
    }

    synchronized void track(String event) {
        pendingEvents.add(event);
    }

    synchronized void upload() {
        uploadedEvents.addAll(pendingEvents);
        pendingEvents.clear();
    }

    public synchronized void destroy() {
        pendingEvents.clear();
    }
}
