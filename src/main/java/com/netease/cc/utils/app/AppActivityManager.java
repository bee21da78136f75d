/*
 * Keeps a static set of activities so they can all be finished at once. Callers add activities as
 * they appear and remove them when they go away. finishAllActivities finishes each tracked
 * activity and then empties the set.
 */
package com.netease.cc.utils.app;

import android.app.Activity;

import com.netease.cc.common.log.Log;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class AppActivityManager {
    private static AppActivityManager instance = new AppActivityManager();

    /**
     * Created lazily by the first addActivity. Because it is a HashSet, adding the same activity
     * twice keeps one entry, and the finish order is unspecified.
     */
    private static Set<Activity> activities;

    private AppActivityManager() {

    }

    public static AppActivityManager getInstance() {

        return instance;
    }

    public static void addActivity(Activity activity) {
        if (activities == null) {
            activities = new HashSet<>();

        }
        activities.add(activity);
    }

    public static void finishAllActivities() {
        if (activities != null) {
            for (Activity activity : activities) {
                if (activity != null) {
                    Log.i("AppActivityManager", String.format(Locale.getDefault(), "finishAllActivity %s", activity.getClass().getSimpleName()), true);
                    activity.finish();
                }
            }
            // Emptying the set after the loop means no finished activity stays tracked.
            activities.clear();
        }
    }

    public static void removeActivity(Activity activity) {
        if (activities != null) {
            activities.remove(activity);
        }
    }
}
