package com.netease.ntunisdk.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The game's application. It counts the activities that are started and not yet stopped, so that
 * the push receiver can tell whether the game is in front.
 */
public class LH3Application extends Application implements Application.ActivityLifecycleCallbacks {
    private static int activityCount;

    public static int getActivityCount() {
        return activityCount;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        activityCount = 0;
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
