/*
 * Declares an empty interface that adds no methods to implementing types.
 */
package com.netease.cc.app.marker;

public interface Marker {}
