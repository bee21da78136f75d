/*
 * Holds cache policies parsed from the server's response header in one process-wide map keyed by
 * cache key. Callers read a policy from a response with parseCachePolicy, store it with
 * putCachePolicy, and later find it again for a new request with getCachePolicy.
 */
package com.evmeto.sdk.net.cache.cachecontrol;

import com.evmeto.sdk.net.cache.CacheConst;
import com.evmeto.sdk.net.cache.CachePolicy;
import com.evmeto.sdk.net.cache.CacheUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Cache policies the server sent (response header "_cache_policy", in CachePolicy's text form),
 * kept per cache key.
 */
public class ServerCacheConfigManager {
    private static final ServerCacheConfigManager INSTANCE = new ServerCacheConfigManager();
    /**
     * The map is concurrent so the singleton can be used from several threads; the null checks in
     * put and remove keep null keys and values out of it.
     */
    private final Map<String, CachePolicy> policies = new ConcurrentHashMap<>();

    public static ServerCacheConfigManager getInstance() {
        return INSTANCE;
    }

    /** The stored policy whose key this request has, or null. */
    public CachePolicy getCachePolicy(Request request) {
        for (Map.Entry<String, CachePolicy> entry : policies.entrySet()) {
            // Each entry rebuilds the request's key with that policy's own excluded keys, so a
            // request matches only when the rebuilt key equals the stored one. The scan is linear
            // and returns the first match in map order.
            if (entry.getKey().equals(CacheUtil.getCacheKey(request, entry.getValue().getExcludeKeys()))) {
                return entry.getValue();
            }
        }
        return null;
    }

    public CachePolicy parseCachePolicy(Response response) {
        return response == null ? null : CachePolicy.parse(response.header(CacheConst.KEY_CACHE_POLICY));
    }

    public void putCachePolicy(String key, CachePolicy policy) {
        if (key != null && policy != null) {
            policies.put(key, policy);
        }
    }

    public void removeCachePolicy(String key) {
        if (key != null) {
            policies.remove(key);
        }
    }
}
