/*
 * Three live states, named preview, living and living stopped.
 */
package com.netease.ccrlsdk.live.model;

public enum LiveStatus {
    LIVE_PREVIEW, LIVING, LIVING_STOP
}
