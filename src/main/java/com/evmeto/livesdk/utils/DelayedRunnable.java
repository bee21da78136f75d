/*
 * Wraps a task so that it runs at most once after it succeeds and never throws out of run, and
 * carries a delay value for whoever schedules it.
 */
package com.evmeto.livesdk.utils;

public class DelayedRunnable implements Runnable {
    private Runnable task = null;

    /**
     * Not read by run; it only travels with the task.
     */
    public long delayMillis = 0L;

    public DelayedRunnable(Runnable task, long delayedMillis) {
        this.task = task;
        this.delayMillis = delayedMillis;
    }

    @Override
    public void run() {
        try {
            if (null != task) {
                task.run();
                // Cleared only after a normal return, so a task that threw stays set and runs
                // again on the next call.
                task = null;
            }
        } catch (Throwable ex) {
            // NoClassDefFoundError is swallowed silently; every other Throwable is printed, and
            // none is rethrown.
            if (!(ex instanceof NoClassDefFoundError)) {
                ex.printStackTrace();
            }
        }
    }
}
