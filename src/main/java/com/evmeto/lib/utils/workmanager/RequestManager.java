/*
 * Binds a Context to scheduling calls and forwards them to the shared RequestManagerRetriever,
 * choosing between the cached and bounded pools. Delays and periods are in milliseconds, and a
 * period of 0 means the task runs once.
 */
package com.evmeto.lib.utils.workmanager;

import android.app.Activity;
import android.content.Context;

public class RequestManager {

    private Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public void schedule(NamedRunnable runnable) {
        schedule(runnable, 0, 0);
    }
    public TimerFuture schedule(NamedRunnable runnable, long delay) {
        return schedule(runnable, delay, 0);
    }

    public TimerFuture schedule(NamedRunnable runnable, long delay, long period) {
        return scheduleTask(runnable, delay, period, false);
    }

    private TimerFuture scheduleTask(NamedRunnable runnable, long delay, long period, boolean bounded){
        // If the context unwraps to an Activity, the task is tracked for cancelForActivity; if
        // that activity is already finishing or destroyed, nothing is scheduled.
        Activity activity = Utils.findActivity(context);
        return RequestManagerRetriever.getInstance().schedule(activity, runnable, delay, period, bounded);
    }

    public void scheduleBounded(NamedRunnable runnable) {
        scheduleTask(runnable, 0, 0, true);
    }
    public TimerFuture scheduleBounded(NamedRunnable runnable, long delay) {
        return scheduleTask(runnable, delay, 0, true);
    }
    public TimerFuture scheduleBounded(NamedRunnable runnable, long delay, long period) {
        return scheduleTask(runnable, delay, period, true);
    }

}
