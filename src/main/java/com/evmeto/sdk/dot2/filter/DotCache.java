package com.evmeto.sdk.dot2.filter;

/**
 * Value type of DotInterceptor's per-key cache map.
 */
public class DotCache {
}
