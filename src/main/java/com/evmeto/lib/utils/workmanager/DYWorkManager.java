/*
 * Static entry point for scheduling named background tasks. Each with overload resolves a Context
 * and wraps it in a new RequestManager. The remaining methods use the single
 * RequestManagerRetriever to cancel an activity's tasks or report executor and thread state, or
 * set the shared debug flag and logger in Utils.
 */
package com.evmeto.lib.utils.workmanager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

/**
 * 基于{@link java.util.concurrent.ScheduledExecutorService}的任务调度，执行线程以任务名命名
 * 支持生命周期监听，当activity退出销毁的时候，可以取消其所有的调度
 */
public class DYWorkManager {
    public static RequestManager with(Activity activity) {
        return new RequestManager(activity);
    }

    /**
     * Uses the fragment's current activity, which is null while the fragment is detached; tasks
     * are then scheduled without per-activity tracking.
     */
    public static RequestManager with(Fragment fragment) {
        return new RequestManager(fragment.getActivity());
    }

    public static RequestManager with(androidx.fragment.app.Fragment fragment) {
        return new RequestManager(fragment.getActivity());
    }

    public static RequestManager with(View view) {
        Utils.requireNonNull(view);
        Utils.requireNonNull(view.getContext(), "Unable to obtain a request manager for a view without a Context");
        return new RequestManager(view.getContext());
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }

    public static void cancelForActivity(Activity activity) {
        RequestManagerRetriever.getInstance().cancelForActivity(activity);
    }

    /**
     * setDebug必须在schedule系列方法执行前执行
     */
    public static void setDebug(boolean debug) {
        Utils.debug = debug;
    }

    public static String getDebugInfo(){
        return RequestManagerRetriever.getInstance().watcher.dumpState();
    }

    public static void setLogger(Logger logger) {
        Utils.logger = logger;
    }
}
