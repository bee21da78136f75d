package com.evmeto.sdk.player;

/**
 * Kind of player: apart from the default, one player of each kind exists at a time.
 */
public enum PlayerType {
    PLAYER_DEFAULT
}
