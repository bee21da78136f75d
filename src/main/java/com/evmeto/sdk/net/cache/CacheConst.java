/*
 * Names the fields of the cache policy string, and holds a static enabled flag that starts false.
 */
package com.evmeto.sdk.net.cache;

/**
 * 缓存相关常量。
 */
public class CacheConst {
    /**
     * 缓存策略参数名
     */
    public static final String KEY_CACHE_POLICY = "_cache_policy";
    public static final String KEY_EXCLUDE_KEYS = "excludeKeys";
    public static final String KEY_EXPIRE_TIME = "expireTime";
    public static final String KEY_CACHE_TYPE = "cacheType";

    public static boolean enabled = false;
}
