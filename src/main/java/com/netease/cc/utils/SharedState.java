package com.netease.cc.utils;

/**
 * Plain public fields. enabled starts false and instance is null until assigned.
 */
public final class SharedState {
    public boolean enabled = false;
    public int counter;
    public static SharedState instance;

    public final class Placeholder {
    }
}
