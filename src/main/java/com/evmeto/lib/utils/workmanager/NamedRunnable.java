/*
 * Base class for tasks given to DYWorkManager. While a task runs, the running thread carries the
 * task's prefixed name. Start and end are reported to an optional watch listener, and the work
 * itself is delegated to runTask.
 */
package com.evmeto.lib.utils.workmanager;

/**
 * An {@link Runnable} that also supports naming the thread that executes the task.
 */
public abstract class NamedRunnable implements Runnable {
    private static final String PREFIX = "dywm-";

    public final String name;

    IWatchListener watchListener;

    public NamedRunnable(String name) {
        Utils.log("create runnable name=" + name);
        this.name = PREFIX + name;
    }

    void setWatchListener(IWatchListener watchListener) {
        this.watchListener = watchListener;
    }

    @Override
    public final void run() {
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(name);
        try {
            if (watchListener != null) {
                watchListener.onStart();
            }
            runTask();
            if (watchListener != null) {
                watchListener.onEnd();
            }
        } finally {
            Utils.log("runnable name=" + name + ";;old name=" + oldName);
            // Runs in finally so a pooled thread gets its previous name back even when runTask
            // throws; onEnd is skipped in that case.
            Thread.currentThread().setName(oldName);
        }
    }

    protected abstract void runTask();

    interface IWatchListener {
        void onStart();

        void onEnd();
    }
}
