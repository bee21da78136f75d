/*
 * Process-wide singleton that turns schedule requests into timed jobs. One scheduler thread waits
 * out each delay or period, then a Worker passes the real task to the Dispatcher's cached or
 * bounded pool, so task run time does not occupy the timer thread. Futures for tasks tied to a
 * live activity are kept per activity hashCode, so cancelForActivity can stop them together.
 * Scheduling and per-activity cancelling are serialized on a private lock.
 */
package com.evmeto.lib.utils.workmanager;

import android.app.Activity;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class RequestManagerRetriever {

    public static final int FLAG_NONE = 0;
    public static final int FLAG_DEFAULT = FLAG_NONE;

    /**
     * Keyed by Activity.hashCode(). Each list grows with every tracked schedule and is dropped
     * only by cancelForActivity, so finished one-shot futures stay in it until then.
     */
    private final SparseArray<List<TimerFuture>> futuresByActivity;

    /**
     * volatile, so the double-checked creation in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile RequestManagerRetriever instance;

    private final Object lock;

    private ScheduledExecutorService scheduler;

    private Dispatcher dispatcher;

    Watcher watcher;

    private RequestManagerRetriever() {
        futuresByActivity = new SparseArray<>();
        lock = new Object();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        dispatcher = new Dispatcher();
        // In debug builds the Watcher posts its first check one minute later and reaches this
        // class through getInstance, by which time the instance has been assigned.
        watcher = new Watcher(dispatcher);
    }

    static RequestManagerRetriever getInstance() {
        if (instance == null) {
            synchronized (DYWorkManager.class) {
                if (instance == null) {
                    instance = new RequestManagerRetriever();
                }
            }
        }
        return instance;
    }

    /**
     * Always returns a future, even when nothing was scheduled. For a finishing or destroyed
     * activity the future holds no job, and its cancel throws in debug builds and returns false
     * otherwise.
     */
    TimerFuture schedule(Activity activity, NamedRunnable runnable, long delay, long period, boolean bounded) {
        synchronized (lock) {
            // Attaches the debug timing listener before the task can possibly run.
            watcher.watch(runnable, bounded);
            Worker worker = new Worker(runnable, bounded);
            if (activity == null) {
                ScheduledFuture future;
                // A positive period repeats the job at a fixed rate after the first delay; for
                // example, delay 0 and period 600000 fires every ten minutes. A period of 0 or
                // less gives a single run.
                if (period > 0) {
                    future = scheduler.scheduleAtFixedRate(worker, delay, period, TimeUnit.MILLISECONDS);
                } else {
                    future = scheduler.schedule(worker, delay, TimeUnit.MILLISECONDS);
                }
                return new DefautTimerFuture(future, worker, bounded);
            } else {
                //判断activity是否存在
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return new DefautTimerFuture(null, null, bounded);
                }
                ScheduledFuture future;
                if (period > 0) {
                    future = scheduler.scheduleAtFixedRate(worker, delay, period, TimeUnit.MILLISECONDS);
                } else {
                    future = scheduler.schedule(worker, delay, TimeUnit.MILLISECONDS);
                }
                DefautTimerFuture timerFuture = new DefautTimerFuture(future,worker, bounded);
                // Only activity-bound jobs are tracked; jobs from a non-activity context can be
                // stopped only through their returned future.
                track(activity.hashCode(), timerFuture);
                return timerFuture;
            }


        }
    }

    void track(int activityHashCode, TimerFuture future) {
        List<TimerFuture> futures = futuresByActivity.get(activityHashCode);
        if (futures == null) {
            futures = new ArrayList<>();
            futuresByActivity.put(activityHashCode, futures);
        }
        futures.add(future);
    }

    /**
     * The activity must be non-null, since its hashCode is read first. Every tracked future for it
     * is cancelled, including one-shot jobs that already ran, and then the list is forgotten.
     */
    void cancelForActivity(Activity activity) {
        synchronized (lock) {
            int hashCode = activity.hashCode();
            List<TimerFuture> futures = futuresByActivity.get(hashCode);
            if (futures != null) {
                for (TimerFuture future : futures) {
                    future.cancel();
                }
                futures.clear();
                futuresByActivity.remove(hashCode);
            }
        }
    }

    /**
     * Timer-side wrapper: the scheduler runs it on each tick, and it hands the same dispatched
     * runnable to the chosen pool.
     */
    private class Worker implements Runnable{

        Runnable task;

        boolean bounded = false;

        /**
         * One fixed instance per Worker, so DefautTimerFuture.cancel can pass the exact queued
         * object to ThreadPoolExecutor.remove.
         */
        final Runnable dispatched = new Runnable() {
            @Override
            public void run() {
                runTask();
            }
        };

        Worker(NamedRunnable task, boolean bounded) {
            this.task = task;
            this.bounded = bounded;
        }

        void runTask(){
            if(task != null){
                task.run();
            }
        }

        @Override
        public void run() {
            // Each periodic tick submits the same wrapper again. A run slower than the period can
            // therefore overlap the next one.
            if (bounded) {
                dispatcher.executeBounded(dispatched);
            } else {
                dispatcher.executeCached(dispatched);
            }
        }
    }

    private class DefautTimerFuture implements TimerFuture{

        private Runnable task;

        private ScheduledFuture future;

        private boolean bounded;

        DefautTimerFuture(ScheduledFuture future, Runnable task, boolean bounded){
            this.future = future;
            this.task = task;
            this.bounded = bounded;
        }

        /**
         * First removes a run still waiting in a pool queue, then cancels the timer job with
         * interruption. The interrupt reaches only the scheduler thread running Worker.run, so a
         * task already executing on a pool thread is not interrupted.
         */
        @Override
        public boolean cancel() {
            if (task != null) {
                if (bounded) {
                    dispatcher.removeBounded(((Worker) task).dispatched);
                } else {
                    dispatcher.removeCached(((Worker) task).dispatched);
                }
            }
            boolean ret = false;
            if(future == null){
                if(Utils.debug) {
                    throw new RuntimeException("check if your activity is destoryed");
                }else {
                    return false;
                }
            }else{
                // Returns false if the job already completed or was cancelled, for example a
                // one-shot task that has already fired.
                ret = future.cancel(true);
            }
            return ret;
        }
    }


}
