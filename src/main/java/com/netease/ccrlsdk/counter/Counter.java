/*
 * Holds one mutable int, starting at 1, for callers to share and change.
 */
package com.netease.ccrlsdk.counter;

public final class Counter {

    public int value = 1;

}
