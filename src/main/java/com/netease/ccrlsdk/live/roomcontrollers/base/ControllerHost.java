package com.netease.ccrlsdk.live.roomcontrollers.base;

/** What hosts the room controllers (the live service). */
public interface ControllerHost {
}
