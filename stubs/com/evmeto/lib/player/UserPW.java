package com.evmeto.lib.player;

/**
 * Stand-in for the native player's UserPW value class (no fields are read by the callers).
 */
public class UserPW {
}
