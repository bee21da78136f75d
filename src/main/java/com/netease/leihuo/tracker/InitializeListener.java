package com.netease.leihuo.tracker;

/**
 * Told when the ad plug-in has been loaded and set up.
 */
public interface InitializeListener {
}
