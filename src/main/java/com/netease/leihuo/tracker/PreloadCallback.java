package com.netease.leihuo.tracker;

/**
 * Follows the preloading of an ad.
 */
public interface PreloadCallback {
}
