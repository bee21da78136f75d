/*
 * Tracks whether the app is in the foreground or background from activity lifecycle callbacks and
 * screen on/off broadcasts. It keeps ScreenRecordManager.isInBackground, an EventBus FlagHolder
 * post and TcpReconnectManager's background flag in step. Resume marks foreground; stop or
 * screen-off marks background under launcher and foreground-process checks. FlagHolder is posted
 * only when isInBackground actually changes, while the TCP flag is set every time. Nothing takes
 * effect until register() runs; unregister() removes both listeners.
 */
package com.netease.ccrlsdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.netease.cc.common.config.ScreenRecordManager;
import com.netease.cc.common.flag.FlagHolder;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.ui.DialogUtils;
import com.netease.cc.tcp.TcpReconnectManager;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DeviceInfo;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.ccrlsdk.live.fragment.LiveSettingDialogFragment;
import com.netease.ccrlsdk.live.interceptor.CheckMediaProjectionInterceptor;

import org.greenrobot.eventbus.EventBus;

public final class ActivityLifecycleManager {

    /**
     * Most callbacks only log; resumed and stopped carry the state changes.
     */
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.i("APP_START_ActivityLifecycleCallbackManager", activity.toString() + "  onActivityCreated", true);
        }

        public final void onActivityStarted(Activity activity) {
            Log.i("APP_START_ActivityLifecycleCallbackManager", activity.toString() + "  onActivityStarted", true);
        }

        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.i("APP_START_ActivityLifecycleCallbackManager", activity.toString() + "  onActivitySaveInstanceState", true);
        }

        public final void onActivityResumed(Activity activity) {
            Log.i("APP_START_ActivityLifecycleCallbackManager", activity.toString() + "  onActivityResumed", true);
            // Every resume hands the activity to AppContextHolder.recordActivity before any state
            // checks.
            AppContextHolder.recordActivity(activity);
            // Transition guard: the event is posted and the flag cleared only when leaving
            // background, so repeated resumes post nothing.
            if (ScreenRecordManager.getInstance().isInBackground != false) {
                Log.i("APP_START_ActivityLifecycleCallbackManager", "App enter background:" + false, true);
                EventBus.getDefault().post(new FlagHolder(false));
                ScreenRecordManager.getInstance().isInBackground = false;
            }
            TcpReconnectManager.getInstance().setBackground(false);
            // Projection failure is rechecked only when the resumed activity is
            // LiveSettingActivity or a LiveSettingDialogFragment is showing in it.
            if ((activity instanceof LiveSettingActivity) || DialogUtils.isDialogShowing(activity, LiveSettingDialogFragment.class)) {
                CheckMediaProjectionInterceptor.checkProjectionFailure();
            }
        }

        public final void onActivityPaused(Activity activity) {
            Log.i("APP_START_ActivityLifecycleCallbackManager", activity.toString() + "  onActivityPaused", true);
        }

        public final void onActivityStopped(Activity activity) {
            Log.i("APP_START_ActivityLifecycleCallbackManager", activity.toString() + "  onActivityStopped", true);
            // Background is set when the launcher is in front or the app is not running in the
            // foreground; a stop that meets neither condition changes no state.
            if (DeviceInfo.isLauncherForeground(AppContextHolder.getApplication()) || !DeviceInfo.isForegroundRunning(AppContextHolder.getApplication())) {
                if (ScreenRecordManager.getInstance().isInBackground != true) {
                    Log.i("APP_START_ActivityLifecycleCallbackManager", "App enter background:" + true, true);
                    EventBus.getDefault().post(new FlagHolder(true));
                    ScreenRecordManager.getInstance().isInBackground = true;
                }
                TcpReconnectManager.getInstance().setBackground(true);
            }
        }

        public final void onActivityDestroyed(Activity activity) {
            Log.i("APP_START_ActivityLifecycleCallbackManager", activity.toString() + "  onActivityDestroyed", true);
        }
    };
    private static BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            // A null intent maps to an empty action, which matches neither branch.
            String action = intent == null ? "" : intent.getAction();
            if ("android.intent.action.SCREEN_OFF".equals(action)) {
                CLog.i("APP_START_ActivityLifecycleCallbackManager", "锁屏退到后台");
                // Uses the opposite of onActivityStopped's condition: screen-off marks background
                // exactly when the app is still foreground and the launcher is not.
                if (!DeviceInfo.isLauncherForeground(AppContextHolder.getApplication()) && DeviceInfo.isForegroundRunning(AppContextHolder.getApplication())) {
                    CLog.i("APP_START_ActivityLifecycleCallbackManager", "锁屏退到后台-设置处于后台");
                    if (ScreenRecordManager.getInstance().isInBackground != true) {
                        Log.i("APP_START_ActivityLifecycleCallbackManager", "App enter background:" + true, true);
                        EventBus.getDefault().post(new FlagHolder(true));
                        ScreenRecordManager.getInstance().isInBackground = true;
                    }
                    TcpReconnectManager.getInstance().setBackground(true);
                }
            } else if ("android.intent.action.SCREEN_ON".equals(action)) {
                // Screen-on only logs; onActivityResumed is the only place that clears the
                // background flag.
                CLog.i("APP_START_ActivityLifecycleCallbackManager", "屏幕解锁");
            }
        }
    };

    /**
     * Unregistering first keeps the lifecycle callbacks from being registered twice when
     * register() is called again.
     */
    public static void register() {
        AppContextHolder.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        AppContextHolder.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        AppContextHolder.getApplication().registerReceiver(screenReceiver, intentFilter);
    }

    /**
     * Exceptions such as unregisterReceiver's IllegalArgumentException for an unregistered
     * receiver are logged, not propagated.
     */
    public static void unregister() {
        try {
            AppContextHolder.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            AppContextHolder.getApplication().unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            CLog.e("unRegisterActivityLifecycle", e);
        }
    }
}
