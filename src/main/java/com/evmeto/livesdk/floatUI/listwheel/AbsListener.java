package com.evmeto.livesdk.floatUI.listwheel;

/**
 * Marker interface for listeners handed to adapters and holders.
 */
public interface AbsListener {

}
