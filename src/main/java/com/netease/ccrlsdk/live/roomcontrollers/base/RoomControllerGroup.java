/*
 * Controller type held by RoomControllerManager; lookups go through the manager and come back cast
 * to RoomControllerGroup.
 */
package com.netease.ccrlsdk.live.roomcontrollers.base;

import android.support.annotation.Nullable;

/**
 * 房间控制器组
 */
public class RoomControllerGroup extends RoomController<RoomControllerManager> {

    @Nullable
    @Override
    protected final RoomController findController(String ctlId) {
        return this.findGroupController(ctlId);
    }

    @Nullable
    public final RoomControllerGroup findGroupController(String ctlId) {
        // A null from a missing manager or an unknown id passes through the cast as null.
        return (RoomControllerGroup) super.findController(ctlId);
    }

}
