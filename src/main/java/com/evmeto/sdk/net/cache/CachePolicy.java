/*
 * Holds how one request may use the cache: a mode code, an expiry in milliseconds and the query
 * parameter names left out of the cache key. It converts to and from a semicolon-separated text
 * form, which is how CacheInterceptor reads it from the request URL.
 */
package com.evmeto.sdk.net.cache;

import android.text.TextUtils;

public class CachePolicy {

    /**
     * Mode codes stored in cacheType. A policy whose cacheType matches none of them, such as the
     * default 0 left by parse, answers false to every is-method.
     */
    public static final int TYPE_NETWORK_ONLY = 1;
    public static final int TYPE_CACHE_FIRST = 2;
    public static final int TYPE_NETWORK_FIRST = 3;
    public static final int TYPE_CACHE_ONLY = 4;

    private static final String TAG = CachePolicy.class.getSimpleName();

    private String[] excludeKeys;
    private long expireTime;
    private int cacheType;

    /**
     * Both derive a new policy from a copy and leave this one unchanged. The copy shares the same
     * excludeKeys array.
     */
    public CachePolicy cacheOnly() {
        return copy().setCacheType(TYPE_CACHE_ONLY);
    }

    public CachePolicy networkFirst() {
        return copy().setCacheType(TYPE_NETWORK_FIRST);
    }

    private CachePolicy copy() {
        CachePolicy cachePolicy = new CachePolicy();
        cachePolicy.cacheType = cacheType;
        cachePolicy.excludeKeys = excludeKeys;
        cachePolicy.expireTime = expireTime;

        return cachePolicy;
    }

    private CachePolicy() {

    }

    public CachePolicy(int cacheType, String[] excludeKeys, long expireTime) {
        this.cacheType = cacheType;
        this.excludeKeys = excludeKeys;
        this.expireTime = expireTime;
    }

    public String[] getExcludeKeys() {
        return excludeKeys;
    }

    public CachePolicy setExcludeKeys(String[] excludeKeys) {
        this.excludeKeys = excludeKeys;
        return this;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public CachePolicy setExpireTime(long expireTime) {
        this.expireTime = expireTime;
        return this;
    }

    public int getCacheType() {
        return cacheType;
    }

    public CachePolicy setCacheType(int cacheType) {
        this.cacheType = cacheType;
        return this;
    }

    public boolean isNetworkFirst() {
        return cacheType == TYPE_NETWORK_FIRST;
    }

    public boolean isCacheOnly() {
        return cacheType == TYPE_CACHE_ONLY;
    }

    public boolean isCacheFirst() {
        return cacheType == TYPE_CACHE_FIRST;
    }

    public boolean isNetworkOnly() {
        return cacheType == TYPE_NETWORK_ONLY;
    }

    @Override
    public String toString() {
        // Builds, for example, _cache_policy;excludeKeys=uid,ts;expireTime=60000;cacheType=2; and
        // omits the excludeKeys part when the array is null.
        StringBuilder buffer = new StringBuilder(CacheConst.KEY_CACHE_POLICY + ";");
        if (excludeKeys != null) {
            buffer.append(CacheConst.KEY_EXCLUDE_KEYS + "=" + TextUtils.join(",", excludeKeys)).append(";");
        }
        buffer.append(CacheConst.KEY_EXPIRE_TIME + "=" + expireTime).append(";");
        buffer.append(CacheConst.KEY_CACHE_TYPE + "=" + cacheType).append(";");

        return buffer.toString();
    }

    /**
     * parse cache policy from cache string
     * @return nullable
     */
    public static CachePolicy parse(String cachePolicyStr) {
        if (cachePolicyStr == null) {
            return null;
        }
        try {
            CachePolicy cachePolicy = new CachePolicy();
            // Segments without '=' and unknown keys are skipped, so the leading _cache_policy
            // token written by toString is ignored, and absent fields keep 0 or null. For example,
            // expireTime=60000;cacheType=2 gives a cache-first policy lasting one minute.
            String[] props = cachePolicyStr.split(";");
            for (int i = 0; i < props.length; i++) {
                int index = props[i].indexOf('=');
                if (index >= 0) {
                    String key = props[i].substring(0, index);
                    String value = props[i].substring(index + 1);
                    if (key.equals(CacheConst.KEY_EXCLUDE_KEYS)) {
                        cachePolicy.setExcludeKeys(value.split(","));
                    } else if (key.equals(CacheConst.KEY_EXPIRE_TIME)) {
                        cachePolicy.setExpireTime(Long.parseLong(value));
                    } else if (key.equals(CacheConst.KEY_CACHE_TYPE)) {
                        cachePolicy.setCacheType(Integer.parseInt(value));
                    }
                }
            }
            return cachePolicy;
        } catch (Exception e) {
            // A number that fails to parse makes the whole string unusable, so null is returned
            // rather than a partial policy.
            e.printStackTrace();
            return null;
        }
    }
}
