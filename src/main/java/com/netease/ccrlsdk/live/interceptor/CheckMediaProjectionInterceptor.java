/*
 * Asks the user for screen capture through the system MediaProjection intent. It passes the answer
 * back to the chain through a callback it installs on the ScreenRecordManager singleton:
 * onCaptureStarted proceeds and onCaptureCancelled fails. The intent is started from the Activity
 * or Fragment given at construction, with request code 1. Two static flags, shared by all
 * instances, record that a request was made and that a callback already ran.
 * checkProjectionFailure reads them to post a failure event when a request ended with neither
 * callback and no mediaProjection.
 */
package com.netease.ccrlsdk.live.interceptor;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import com.netease.cc.common.config.ScreenRecordManager;
import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.model.LiveChainEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 检测录屏权限
 */
public final class CheckMediaProjectionInterceptor implements OpenLiveInterceptor {

    private Object context;

    /**
     * Set true once either capture callback has run or the no-activity path has failed. This stops
     * checkProjectionFailure from posting a second failure for the same request.
     */
    private static boolean projectionFailed = false;
    /**
     * True from intercept() until cancel(). checkProjectionFailure stays silent while it is false.
     */
    private static boolean projectionRequested = false;

    public CheckMediaProjectionInterceptor(Object context) {
        this.context = context;
    }

    @Override
    public final void intercept(final ChainCallback callback) {
        // Both flags are reset at the start of each request, so the previous run's outcome neither
        // suppresses nor triggers the failure event.
        CheckMediaProjectionInterceptor.projectionFailed = false;
        CheckMediaProjectionInterceptor.projectionRequested = true;
        CLog.i("OpenLiveInterceptorChain", "CheckMediaProjectionInterceptor check MediaProjection");
        if (AppContextHolder.getTopActivity() == null) {
            projectionFailed = true;
            callback.fail(AppResHelper.getString(R.string.ccrlsdk_tip_need_media_projection), true, true);
        } else {
            ScreenRecordManager screenRecordManager = ScreenRecordManager.getInstance();
            // Replaces any callback left on the singleton, so only this run's chain receives the
            // capture result.
            screenRecordManager.callback = new ScreenRecordManager.CaptureCallback() {
                @Override
                public final void onCaptureStarted() {
                    CheckMediaProjectionInterceptor.projectionFailed = true;
                    callback.proceed();
                }

                @Override
                public final void onCaptureCancelled() {
                    CheckMediaProjectionInterceptor.projectionFailed = true;
                    callback.fail(AppResHelper.getString(R.string.ccrlsdk_tip_need_media_projection), true, true);
                }
            };
            // The manager is stored on the singleton before the intent is built from it.
            screenRecordManager.mediaProjectionManager = (MediaProjectionManager) AppContextHolder.getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (screenRecordManager.mediaProjectionManager == null) {
                CLog.i("OpenLiveInterceptorChain", "CheckMediaProjectionInterceptor requestMediaProjection, mMediaProjectionManager is NULL");
                // Goes through the installed callback, so this path also sets projectionFailed
                // before failing.
                screenRecordManager.callback.onCaptureCancelled();
                return;
            }
            // Only the framework android.app.Fragment matches here. A Fragment from a support
            // library does not, and it ends up in this branch.
            if (!(context instanceof Activity) && !(context instanceof Fragment)) {
                CLog.i("OpenLiveInterceptorChain", "CheckMediaProjectionInterceptor requestMediaProjection, Object is not activity or framgent");
                screenRecordManager.callback.onCaptureCancelled();
                return;
            }
            Intent intent = screenRecordManager.mediaProjectionManager.createScreenCaptureIntent();
            // The system result goes to that Activity's or Fragment's onActivityResult with
            // request code 1. This class does not read it.
            try {
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 1);
                } else {
                    ((Fragment) context).startActivityForResult(intent, 1);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                // If no activity can handle the capture intent, the request fails through the same
                // cancelled callback.
                screenRecordManager.callback.onCaptureCancelled();
            }
        }
    }

    @Override
    public final void cancel() {
        // Clears only the requested flag, so after a chain reset checkProjectionFailure posts
        // nothing.
        CheckMediaProjectionInterceptor.projectionRequested = false;
    }

    public static void checkProjectionFailure() {
        // Example: intercept() started the intent, but neither callback has run and
        // mediaProjection is still null. A LiveChainEvent of type 2 with the retry reason is then
        // posted on the default EventBus. Once onCaptureStarted or onCaptureCancelled has run,
        // nothing is posted.
        if (!projectionFailed && projectionRequested && ScreenRecordManager.getInstance().mediaProjection == null) {
            CLog.i("OpenLiveInterceptorChain", "checkMediaProjectionPermission, but mediaProjection is null");
            LiveChainEvent liveChainEvent = new LiveChainEvent(2);
            liveChainEvent.reason = "获取录屏权限失败，请重试";
            EventBus.getDefault().post(liveChainEvent);
        }
    }
}
