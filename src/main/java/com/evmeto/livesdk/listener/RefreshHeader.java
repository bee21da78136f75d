package com.evmeto.livesdk.listener;

/**
 * Header
 */
public interface RefreshHeader extends RefreshInternal {
}
