/*
 * Holds one shared screen-capture state: a MediaProjectionManager that a caller assigns, the
 * MediaProjection obtained from it, and a CaptureCallback that fires once. A caller sets
 * mediaProjectionManager and callback, then forwards the activity result with request code 1 to
 * onActivityResult. That method either creates the projection and reports a start, or reports a
 * cancellation. release stops the projection and drops both references.
 */
package com.netease.cc.common.config;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.support.annotation.Nullable;

import com.netease.cc.common.log.CLog;

public final class ScreenRecordManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ScreenRecordManager instance = new ScreenRecordManager();

    public String appId = "YOUR_APP_ID";
    public String productName = "cc";
    public String sdkName = "record_sdk";

    @Nullable
    public MediaProjectionManager mediaProjectionManager;
    @Nullable
    public MediaProjection mediaProjection;


    public boolean isRecording = false;

    public boolean isInBackground = false;

    public boolean isInitialized = false;

    public interface CaptureCallback {
        void onCaptureStarted();

        void onCaptureCancelled();
    }

    public CaptureCallback callback;

    private ScreenRecordManager() {

    }

    public static ScreenRecordManager getInstance() {
        return instance;
    }

    /**
     * Results with any other request code are ignored. The callback is cleared after either
     * branch, so it fires at most once per assignment.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled result, or a null manager such as after release, takes the cancel path
        // without calling getMediaProjection.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_CANCELED || this.mediaProjectionManager == null) {
                CLog.i("OpenLiveInterceptorChain", "start live failed!! ----- cancel capture screen authorization!!!", true);
                if (this.callback != null) {
                    this.callback.onCaptureCancelled();
                    this.callback = null;
                }
            } else {
                mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);

                if (this.callback != null) {
                    this.callback.onCaptureStarted();
                    this.callback = null;
                }
            }
        }

    }

    /**
     * Stops and drops the projection, then the manager, so a later onActivityResult takes the
     * cancel path until a new manager is set. isRecording, isInBackground and isInitialized are
     * left unchanged.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void release() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        mediaProjectionManager = null;
    }
}
