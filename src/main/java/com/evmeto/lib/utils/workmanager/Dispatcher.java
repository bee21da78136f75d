/*
 * Holds two lazily created thread pools that actually run scheduled tasks. The cached pool has no
 * queue and grows to a device-dependent thread limit; the bounded pool has a small queue. Work the
 * cached pool cannot take spills into the bounded pool. When the bounded pool is also full, the
 * oldest waiting task is discarded to make room. Every method is synchronized, so each pool is
 * created at most once per Dispatcher.
 */
package com.evmeto.lib.utils.workmanager;

import android.os.Build;

import com.evmeto.lib.utils.DYDeviceUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

class Dispatcher {
    ThreadPoolExecutor cachedExecutor;

    ThreadPoolExecutor boundedExecutor;

    synchronized ExecutorService getCachedExecutor(){
        if (cachedExecutor == null) {
            // Create a background executor service that spawns new threads on demand
            // TODO 什么是线程数最佳实践
            int maxPoolSize;
            if (DYDeviceUtils.isEmui() && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                maxPoolSize = 150;
            } else {
                maxPoolSize = 400;
            }
            // A SynchronousQueue hands each task straight to a thread, so once the ceiling is
            // reached, new submissions go to the rejection handler below. Idle threads die after
            // 70 seconds, and the core size of 0 lets the pool shrink to nothing.
            cachedExecutor = new ThreadPoolExecutor(0, maxPoolSize,
                    70,
                    TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(),
                    new DYTimerFactory(),
                    new RejectedExecutionHandler() {
                        @Override
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                            // Rejected work is forwarded to the bounded pool rather than dropped;
                            // after shutdown it is ignored.
                            if (!executor.isShutdown()) {
                                getBoundedExecutor().execute(r);
                                if (r instanceof NamedRunnable) {
                                    Utils.log("rejectedExecution----name:" + ((NamedRunnable) r).name);
                                }
                            }
                        }
                    });
        }
        return cachedExecutor;
    }

    synchronized ExecutorService getBoundedExecutor(){
        // With one core thread and a queue of 20, new work is queued while the core thread is
        // busy, and more threads, up to 50, start only when the queue is full. For example, with
        // one thread busy, submissions 2 to 21 wait and the 22nd starts a second thread.
        if (boundedExecutor == null) {
            // TODO 什么是线程数最佳实践
            boundedExecutor = new ThreadPoolExecutor(1, 50,
                    10,
                    TimeUnit.SECONDS,
                    new ArrayBlockingQueue<Runnable>(20),
                    new DYTimerFactory(),
                    new RejectedExecutionHandler() {
                        @Override
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                            if (!executor.isShutdown()) {
                                // When the queue is full and all 50 threads are busy, the head of
                                // the queue (the longest-waiting task) is dropped so the newest
                                // task can be appended.
                                executor.getQueue().poll();
                                executor.getQueue().add(r);
                            }
                        }
                    });
        }
        return boundedExecutor;
    }

    synchronized void executeCached(Runnable runnable){
        getCachedExecutor().execute(runnable);
    }

    synchronized void executeBounded(Runnable runnable){
        getBoundedExecutor().execute(runnable);
    }

    /**
     * Removes the task only while it is still waiting in the queue; a task already handed to a
     * thread keeps running. A pool that does not exist yet is not created just to remove from it.
     */
    synchronized void removeCached(Runnable runnable){
        if(cachedExecutor != null){
            cachedExecutor.remove(runnable);
        }
    }

    synchronized void removeBounded(Runnable runnable){
        if(boundedExecutor != null){
            boundedExecutor.remove(runnable);
        }
    }

    private static class DYTimerFactory extends AtomicLong implements ThreadFactory {
        // 默认线程优先级
        private static final int DEFAULT_PRIORITY = 9;

        /**
         * Counts threads made by this factory instance only, and each pool gets its own instance,
         * so both pools name threads starting from DYTimerFactory-0.
         */
        private int threadNum = 0;

        @Override
        public synchronized Thread newThread(final Runnable r) {
            final String prename = "DYTimerFactory-" + threadNum;
            Utils.log("create runnable prename=" + prename);
            Thread t = new Thread(r, prename) {
                @Override
                public void run() {
                    // The one-argument Process.setThreadPriority applies to the calling thread, so
                    // it is called here inside the new thread's run.
                    android.os.Process.setThreadPriority(DEFAULT_PRIORITY);
                    // In debug builds exceptions escape the worker thread; otherwise any Throwable
                    // is logged and swallowed and the thread exits normally.
                    if(Utils.debug) {
                        super.run();
                    }else{
                        try{
                            super.run();
                        }catch (Throwable throwable){
                            Utils.log("thread error = " + throwable.getMessage());
                            throwable.printStackTrace();
                        }
                    }
                }
            };
            threadNum++;
            return t;
        }
    }
}
