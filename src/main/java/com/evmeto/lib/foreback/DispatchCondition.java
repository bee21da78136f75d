package com.evmeto.lib.foreback;

/**
 * Whether foreground and background events are dispatched to the observers now.
 */
public interface DispatchCondition {
    boolean shouldDispatchForeground();

    boolean shouldDispatchBackground();
}
