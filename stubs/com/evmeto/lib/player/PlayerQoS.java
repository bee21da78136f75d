package com.evmeto.lib.player;

/**
 * Stand-in for the native player's PlayerQoS value class (no fields are read by the callers).
 */
public class PlayerQoS {
}
