/*
 * View type codes that items return and that newHolder receives.
 */
package com.evmeto.livesdk.floatUI.listwheel;

public interface ItemType {
    int ENTRANCE_VIEW_TYPE = 0x00000100;
    int ROOM_VIEW_TYPE = 0x00000200;
}
