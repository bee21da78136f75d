package com.dallevex.berry.gamesdk.base;

/** Base type of the objects the live SDK answers with. */
public class BaseCallback {
}
