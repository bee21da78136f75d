package com.evmeto.lib.foreback;

public interface IWatcher {
    long now();

    /**
     * startTime must come from now(). isForegroundAction is true for ON_START and false for
     * ON_STOP.
     */
    void logElapsed(boolean isForegroundAction, IForeback fb, long startTime);
}
