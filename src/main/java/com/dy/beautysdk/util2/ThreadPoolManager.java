/*
 * Holds a process-wide thread pool behind a lazy singleton: the holder class builds the instance,
 * and with it the static executor, on the first getInstance call. Every other method forwards to
 * that executor.
 */
package com.dy.beautysdk.util2;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    private static ThreadPoolExecutor executor;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 cores the pool keeps 5 threads and grows to 9; idle threads above 5 exit after 1
     * second.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 1;

    private ThreadPoolManager() {
         // Tasks fill the core threads, then the 20-slot queue, then extra threads up to the
         // maximum; beyond that AbortPolicy throws RejectedExecutionException. With 4 cores, 29
         // tasks fit and the 30th is rejected.
         executor = new ThreadPoolExecutor(CORE_POOL_SIZE,
                 MAX_POOL_SIZE,
                 KEEP_ALIVE_SECONDS,
                 TimeUnit.SECONDS,
                 new ArrayBlockingQueue<Runnable>(20),
                 Executors.defaultThreadFactory(),
                 new ThreadPoolExecutor.AbortPolicy());
    }

    private static class SingletonHolder {
        private static ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }

    public static ThreadPoolManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void execute(Runnable r) {
        executor.execute(r);
    }

    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }

    public Future<?> submitRunnable(Runnable task) {
        return submitWithResult(task, null);
    }

    public <T> Future<T> submitWithResult(Runnable task, T result) {
        return executor.submit(task, result);
    }

    /**
     * Removes a task only while it is still queued. submit wraps tasks in a Future, so only
     * Runnables given to execute can be found here.
     */
    public void cancel(final Runnable task) {
        if (task != null) {
            executor.getQueue().remove(task);
        }
    }

    /**
     * A rejection stops the loop partway, and earlier tasks stay scheduled.
     */
    public void executeAll(List<Runnable> tasks) {
        for (Runnable runnable : tasks) {
            execute(runnable);
        }
    }

    /**
     * The singleton is never rebuilt, so after shutdown every later submission is rejected.
     */
    public void shutdown() {
        executor.shutdown();
    }

    public List<Runnable> shutdownNow() {
        return executor.shutdownNow();
    }

    public boolean isShutdown() {
        return executor.isShutdown();
    }

    public boolean isTerminated() {
        return executor.isTerminated();
    }
}
