/*
 * Mutable boolean holder whose public flag callers read and change in place.
 */
package com.netease.cc.common.flag;

public final class FlagHolder {
    public boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
