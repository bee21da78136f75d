/*
 * Fallback interpreter that matches every ROM and keeps all base behavior.
 */
package com.netease.cc.permission.checker;

public final class DefaultInterpreter extends BaseRomInterpreter {
    @Override
    public boolean matchesRom() {
        return true;
    }
}
