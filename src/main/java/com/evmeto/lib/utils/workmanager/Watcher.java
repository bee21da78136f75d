/*
 * Debug-only monitor for the work manager. If the debug flag is on at construction, after one
 * minute it starts a bounded task that counts live threads every ten minutes and, above 400, shows
 * a toast and logs a state dump. watch attaches a timer to each task, which flags bounded tasks
 * that run longer than ten seconds. dumpState, also returned by DYWorkManager.getDebugInfo,
 * combines pool statistics with the names of all live threads.
 */
package com.evmeto.lib.utils.workmanager;

import android.os.Handler;
import android.text.format.DateUtils;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYBackgroundLooper;
import com.evmeto.livesdk.utils.ToastUtils;

import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

class Watcher {

    /**
     * Compared with the current thread group's active count, not with either pool's size; it
     * equals the larger cached-pool ceiling.
     */
    public static final int MAX_THREADS = 400;
    Dispatcher dispatcher;

    Watcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
        scheduleDump();
    }

    void watch(NamedRunnable runnable, boolean bounded) {
        // Checked on every call, so tasks scheduled while debug is off get no listener and are
        // never timed.
        if (Utils.debug) {
            runnable.setWatchListener(new WatchRunnableListener(runnable, bounded));
        }
    }

    void scheduleDump() {
        if (Utils.debug) {
            Handler tempHandler = new Handler(DYBackgroundLooper.getInstance().getLooper());
            tempHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Unless this context unwraps to an Activity, the repeating job is not tracked
                    // per activity and keeps running.
                    DYWorkManager.with(DYEnvConfig.context).scheduleBounded(new NamedRunnable("Watcher") {
                        @Override
                        protected void runTask() {
                            // activeCount is an estimate over the current thread's group and its
                            // subgroups, so it can include threads outside both pools.
                            int activeCount = Thread.currentThread().getThreadGroup().activeCount();
                            //大于400
                            if (activeCount > MAX_THREADS) {
                                ToastUtils.showToast("线程数已超" + activeCount + ",Logcat查看dump信息");
                                Utils.log(dumpState());
                            }
                        }
                    }, 0, DateUtils.MINUTE_IN_MILLIS * 10);
                }
            }, DateUtils.MINUTE_IN_MILLIS);

        }
    }

    String dumpState(){
        return describeExecutors()+ ";   " +describeThreads();
    }

    String describeExecutors(){
        // Reads the pool fields directly, without the Dispatcher lock; a pool not yet created
        // contributes empty values to the string.
        ThreadPoolExecutor boundedExecutor = dispatcher.boundedExecutor;
        ThreadPoolExecutor executorService = dispatcher.cachedExecutor;
        return "executorQueueServiceInfo-> queueSize:" + (boundedExecutor == null ? "" : boundedExecutor.getQueue().size())
                + ",activeCount:" + ( boundedExecutor == null ? "" : boundedExecutor.getActiveCount())
                + ",completedTaskCount:" + ( boundedExecutor == null ? "" :  boundedExecutor.getCompletedTaskCount())
                + ",taskCount:" + ( boundedExecutor == null ?  "" : boundedExecutor.getTaskCount())
                + ";   executorServiceInfo-" + ">" + ( executorService == null ? "" : executorService.getQueue().size())
                + ",activeCount:" +  ( executorService == null ? "" : executorService.getActiveCount())
                + ",completedTaskCount:" + ( executorService == null ? "" : executorService.getCompletedTaskCount())
                + ",taskCount:" + ( executorService == null ? "" : executorService.getTaskCount());
    }

    String describeThreads(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("AllThreadInfo" + "->" + "[");
        Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
        for (Thread th : threadSet) {
            stringBuilder.append("\"").append(th.getName()).append("\"").append(",");
        }
        // Cuts the trailing comma before closing the bracket; the list includes at least the
        // calling thread.
        stringBuilder.delete(stringBuilder.lastIndexOf(","), stringBuilder.length());
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    class WatchRunnableListener implements NamedRunnable.IWatchListener {

        /**
         * Zero until onStart runs; onEnd skips the slow-task check while it is still zero.
         */
        long startTime = 0;

        NamedRunnable runnable;
        boolean bounded;

        public WatchRunnableListener(NamedRunnable runnable, boolean bounded) {
            this.runnable = runnable;
            this.bounded = bounded;
        }

        @Override
        public void onStart() {
            // A periodic task reuses this listener on every run, so overlapping runs overwrite the
            // same startTime.
            startTime = System.currentTimeMillis();
        }

        @Override
        public void onEnd() {
            long timeConsume = System.currentTimeMillis() - startTime;
            // Only bounded tasks are logged and checked. For example, a bounded task taking 12000
            // ms passes the 10000 ms limit and triggers a toast and a state dump.
            if(bounded) {
                Utils.log("threadName:" + runnable.name + ", hashCode:" + runnable.hashCode() + ", timeConsume:" + (timeConsume));
                if (startTime != 0 && timeConsume > 10 * DateUtils.SECOND_IN_MILLIS) {
                    ToastUtils.showToast(runnable.name + " takes " + timeConsume + "ms is too long, please use fun 'schedule' instead");
                    Utils.log("getThreadInfo: " + dumpState());
                }
            }
        }
    }
}
