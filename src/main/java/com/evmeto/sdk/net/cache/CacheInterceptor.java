/*
 * Applies a per-request cache policy to OkHttp calls, storing successful JSON responses in an
 * on-disk offline cache and answering from it when the policy allows. The policy comes from a
 * query parameter on the request URL, or failing that from ServerCacheConfigManager, or failing
 * that from the network response itself. CacheUtil turns each request into a cache key, which is
 * shared by the stored response and by any stored policy. One shared instance is built lazily by
 * getInstance.
 */
package com.evmeto.sdk.net.cache;

import android.content.Context;
import android.util.Log;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.sdk.net.cache.cachecontrol.ServerCacheConfigManager;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 缓存拦截器
 */
public class CacheInterceptor implements Interceptor {

    private static final String TAG = "CacheInterceptor";
    // 缓存目录
    private static final String CACHE_DIR_NAME = "network_cache";
    // 最大缓存空间
    private static final int MAX_CACHE_SIZE = 10 * 1024 * 1024;
    private OfflineCache offlineCache;
    private Context context;
    private ServerCacheConfigManager serverCacheConfigManager;
    private static CacheInterceptor instance;

    public static CacheInterceptor getInstance() {
        synchronized (CacheInterceptor.class) {
            if (instance == null) {
                instance = new CacheInterceptor(DYEnvConfig.appContext, MAX_CACHE_SIZE);
            }

        }
        return instance;
    }

    private CacheInterceptor(Context context, long maxCacheSize) {
        this.context = context.getApplicationContext();
        // Responses live in network_cache under the app cache directory, capped at MAX_CACHE_SIZE
        // (10 MiB). The app version code is also passed to the cache, and it is 0 when it cannot
        // be read.
        offlineCache = new OfflineCache(new File(context.getCacheDir() + "/" + CACHE_DIR_NAME),
                maxCacheSize, getVersionCode(this.context));
        serverCacheConfigManager = ServerCacheConfigManager.getInstance();
    }

    /**
     * 获取版本号
     */
    private static int getVersionCode(Context context) {
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Throwable ignored) {
        }
        return version;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        CachePolicy cachePolicy = CachePolicy.parse(request.url().queryParameter(CacheConst.KEY_CACHE_POLICY));
        boolean cachePolicyFromServer = false;

        // A policy in the URL wins. The server config manager is asked only when there is none,
        // and cachePolicyFromServer records that its policy was used.
        if (cachePolicy == null) {
            //缓存策略不存在
            cachePolicy = serverCacheConfigManager.getCachePolicy(request);
            cachePolicyFromServer = cachePolicy != null;
        }

        if (cachePolicy == null) {        // 缓存策略不存在
            // With no policy known, the call always goes to the network. If the response yields a
            // policy and is cacheable, both are stored under the same key, so the next matching
            // request finds the policy in the config manager.
            Response response = chain.proceed(request);
            cachePolicy = serverCacheConfigManager.parseCachePolicy(response);
            if (cachePolicy != null && isCacheable(response)) {
                String key = CacheUtil.getCacheKey(request, cachePolicy.getExcludeKeys());
                putCache(key, response);
                serverCacheConfigManager.putCachePolicy(key, cachePolicy);
            }
            return response;
        } else {
            // remove policy from url
            HttpUrl url = request.url().newBuilder().removeAllQueryParameters(CacheConst.KEY_CACHE_POLICY).build();
            request = request.newBuilder().url(url).build();
            String key = CacheUtil.getCacheKey(request, cachePolicy.getExcludeKeys());
            if (cachePolicy.isCacheOnly() || cachePolicy.isCacheFirst()) {
                // 加载缓存
                Response resp = getCachedResponse(key, request, cachePolicy);
                if (resp != null) {
                    return resp;
                } else if (cachePolicy.isCacheOnly()) {
                    throw new NoCacheException();
                }
            }

            Response response = chain.proceed(request);

            if (!isCacheable(response)) {
                return response;
            }

            putCache(key, response);

            // For server-driven policies, the stored policy follows the latest response: it is
            // replaced when the response carries a policy and removed when it does not.
            if (cachePolicyFromServer) {
                CachePolicy tmp = serverCacheConfigManager.parseCachePolicy(response);
                if (tmp != null) {
                    serverCacheConfigManager.putCachePolicy(key, tmp);
                } else {
                    serverCacheConfigManager.removeCachePolicy(key);
                }
            }

            return response;
        }
    }

    private boolean isCacheable(Response cacheSource) {
        // The content-type check is a substring match, so a header such as application/json;
        // charset=utf-8 also qualifies.
        return cacheSource != null && cacheSource.isSuccessful() && isJsonResponse(cacheSource);
    }

    private boolean isJsonResponse(Response response) {
        String contentType = response.header("Content-Type");
        return contentType != null && contentType.contains("application/json");
    }

    private boolean isFresh(Response response, CachePolicy cachePolicy) {
        if (response == null) {
            return false;
        }
        // Age is measured in milliseconds from when the cached response was received. With an
        // expireTime of 60000, an entry received 30 s ago is fresh and one received 90 s ago is
        // not.
        return System.currentTimeMillis() - response.receivedResponseAtMillis() <= cachePolicy.getExpireTime();
    }

    /**
     * get response cache
     */
    private Response getCachedResponse(String key, Request request, CachePolicy cachePolicy) {
        try {
            Response response = offlineCache.get(key, request);
            // A stale entry counts as a miss. Read errors are printed and also return null, so
            // intercept then goes to the network or, under cache-only, throws.
            if (response != null && !isFresh(response, cachePolicy)) {
                response = null;
            }
            return response;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * put response cache
     */
    private void putCache(String key, Response response) {
        try {
            offlineCache.put(key, response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeCache(Request request) {
        try {
            if (LogUtil.enabled) {
                LogUtil.debugWithTag(TAG, "remove cache:" + CacheUtil.replaceHost(request.url().toString()));
            }
            // The key is built with no excluded parameters, so it matches entries stored under a
            // policy whose excludeKeys is null.
            String key = CacheUtil.getCacheKey(request, null);
            if (key != null) {
                offlineCache.remove(key);
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

}
