/*
 * Thread pool executor whose idle threads above the core count end without waiting, and whose
 * execute logs a failed submission, such as a rejection after shutdown, instead of throwing it to
 * the caller.
 */
package com.netease.cc.utils.thread;

import com.netease.cc.common.log.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class CcThreadPoolExecutor extends ThreadPoolExecutor {

    public CcThreadPoolExecutor(int corePoolSize, int maximumPoolSize, TimeUnit unit,
                                BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, 0, unit, workQueue);
    }


    @Override
    public final void execute(Runnable r) {
        try {
            super.execute(r);
        } catch (Exception e) {
            Log.e("CcThreadPoolExecutor", "execute err : " + e.toString(), true);
        }
    }
}
