package com.evmeto.lib.utils.workmanager;

/**
 * Handle of a scheduled task; cancel stops its later runs.
 */
public interface TimerFuture {
    boolean cancel();
}
