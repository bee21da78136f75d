/*
 * Mutable holder for a retry attempt count and a last error code that starts at 0.
 */
package com.netease.cc.auth.model;

public final class RetryState {
    public int attempts;
    public int lastError;

    public RetryState(int attempts) {
        this.attempts = attempts;
        this.lastError = 0;
    }
}
