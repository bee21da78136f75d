/*
 * Holds one process-wide executor sized from the CPU count, through which execute runs background
 * tasks.
 */
package com.netease.cc.utils.thread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 全局功能线程池
 */
public final class ThreadPool {

    /**
     * With four processors this gives 4 core and 8 maximum threads, but because the queue below is
     * unbounded, tasks past the core threads wait in the queue rather than starting extra threads.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2;

    @SuppressWarnings("unchecked")
    private static Map<Callable, Future<?>> futures = new HashMap();


    private static ExecutorService executor = new CcThreadPoolExecutor(CORE_POOL_SIZE,
                                                                       MAX_POOL_SIZE,
                                                                       TimeUnit.MILLISECONDS,
                                                                       new LinkedBlockingQueue<Runnable>());

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }


}
