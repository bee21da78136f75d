package com.evmeto.lib.player;

/**
 * Stand-in for the native player's PlayerDyp2pQoS value class (no fields are read by the callers).
 */
public class PlayerDyp2pQoS {
}
