/*
 * Picks one interpreter for the running ROM when constructed and forwards the permission check and
 * the apply call to it.
 */
package com.netease.cc.permission.checker;

import android.content.Context;

import com.netease.cc.permission.interpreter.PermissionInterpreter;

import java.util.ArrayList;

/**
 * Description: 解释实际的实现类
 *
 */
public final class RomInterpreterManager implements PermissionInterpreter {
    /**
     * Shared by every instance and filled once when the class loads. Order matters because the
     * loop below keeps the last matching entry rather than the first.
     */
    static ArrayList<PermissionInterpreter> interpreters = new ArrayList<>();

    static {
        interpreters.add(new OppoInterpreter());
        interpreters.add(new MeizuInterpreter());
        interpreters.add(new VivoInterpreter());
        interpreters.add(new XiaomiInterpreter());
        interpreters.add(new ZukInterpreter());
        interpreters.add(new EmuiInterpreter());
    }

    PermissionInterpreter current = null;

    public RomInterpreterManager() {
        matchesRom();
    }

    @Override
    public boolean matchesRom() {
        for(PermissionInterpreter interpreter : interpreters) {
            if(interpreter.matchesRom()) {
                current = interpreter;
            }
        }
        // With no match, DefaultInterpreter supplies the base overlay behavior. This leaves
        // current non-null, so the forwarding methods can call it directly. On a later call with
        // no match, the earlier pick stays.
        if (current == null) {
            current = new DefaultInterpreter();
        }
        return true;
    }

    @Override
    public boolean hasPermission(Context context) {
        return current.hasPermission(context);
    }

    @Override
    public void applyPermission(Object activity) {
        current.applyPermission(activity);
    }
}
