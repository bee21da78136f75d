package com.netease.leihuo.tracker;

/**
 * Follows a full-screen ad while it is shown.
 */
public interface TrackerCallback {
}
