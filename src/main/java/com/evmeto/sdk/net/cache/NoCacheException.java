package com.evmeto.sdk.net.cache;

import java.io.IOException;

/**
 * A cache-only request found no fresh cached response.
 */
public class NoCacheException extends IOException {
    public NoCacheException() {
        super("no cache");
    }
}
