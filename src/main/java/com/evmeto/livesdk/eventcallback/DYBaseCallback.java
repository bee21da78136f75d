/*
 * Empty marker type that every listener interface extends.
 */
package com.evmeto.livesdk.eventcallback;

public interface DYBaseCallback {

}
