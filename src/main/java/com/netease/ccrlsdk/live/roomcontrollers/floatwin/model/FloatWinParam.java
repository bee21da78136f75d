package com.netease.ccrlsdk.live.roomcontrollers.floatwin.model;

/** Parameters of the floating window (none yet). */
public class FloatWinParam {
}
