package com.netease.cc.permission.runtime.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pending permission requests, keyed by host and first request code. Each entry is a registry
 * object of its own whose cancel() drops it; the singleton reads and clears all of them.
 */
public class PermissionRequestRegistry {

    private static final Map<String, PermissionRequestRegistry> REQUESTS = new ConcurrentHashMap<>();
    private static final PermissionRequestRegistry INSTANCE = new PermissionRequestRegistry(null, null);

    private final String key;
    private final PermissionRequest request;

    protected PermissionRequestRegistry(String key, PermissionRequest request) {
        this.key = key;
        this.request = request;
    }

    public static class RequestKeyFactory {
        public static String create(Object host, int requestCode) {
            return System.identityHashCode(host) + "_" + requestCode;
        }

        public static String createKey(Object host, int requestCode) {
            return create(host, requestCode);
        }
    }

    public static PermissionRequestRegistry getInstance() {
        return INSTANCE;
    }

    public static Map<String, PermissionRequestRegistry> getRequests() {
        return REQUESTS;
    }

    public static void register(PermissionRequest request) {
        String key = RequestKeyFactory.create(request.getHost(), request.requestCodes[0]);
        REQUESTS.put(key, new PermissionRequestRegistry(key, request));
    }

    /** The request registered under the key, or null. */
    public Object get(Object key) {
        PermissionRequestRegistry entry = REQUESTS.get(String.valueOf(key));
        return entry == null ? null : entry.request;
    }

    public void cancel() {
        if (key != null) {
            REQUESTS.remove(key);
        }
    }

    public void clear() {
        REQUESTS.clear();
    }
}
