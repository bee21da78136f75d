/*
 * Keeps a process-wide registry of DYMagicHandler instances, keyed by a class-name-plus-hash
 * identity string, so repeated requests for the same owner return the same handler. Handlers are
 * grouped three ways: per activity and owner, per owner at application scope, and a fallback
 * bucket for activity requests made with a null argument outside debug builds. Every public method
 * is synchronized on the class, which guards all three maps. Creating or removing handlers can log
 * a summary of the registry once enableStats has been called. Removal releases each handler before
 * dropping it, so queued messages no longer reach its listener.
 */
package com.evmeto.lib.utils.handler;

import android.app.Activity;

import com.evmeto.lib.base.DYEnvConfig;
import com.orhanobut.logger.MasterLog;

import java.util.HashMap;
import java.util.Map;

public class DYMagicHandlerFactory {

    /**
     * The outer key is the activity's identity string and the inner key is the owner's identity
     * string. An inner map is created with the first handler for an activity and removed whole by
     * removeActivityHandlers.
     */
    static HashMap<String, HashMap<String, DYMagicHandler>> activityHandlers = new HashMap<>();

    /**
     * Holds one handler per owner identity and is filled only by getApplicationHandler with the
     * application scope.
     */
    static HashMap<String, DYMagicHandler> applicationHandlers = new HashMap<>();

    /**
     * Holds handlers handed out when getActivityHandler gets a null activity or owner in a
     * non-debug build. Every removeActivityHandlers call releases and clears all of them,
     * whichever activity is passed.
     */
    static HashMap<String, DYMagicHandler> illegalHandlers = new HashMap<>();

    /**
     * Off by default, so dumpStats returns at once until enableStats is called, and nothing here
     * turns it back off.
     */
    private static boolean statsEnabled = false;

    public static void enableStats() {
        statsEnabled = true;
    }

    /**
     * Walks all three maps and logs each handler's owner together with per-group counts. It uses
     * the owner's toString, or the identity string captured at construction once the weak
     * reference has been cleared.
     */
    private static void dumpStats() {
        if (!statsEnabled) {
            return;
        }
        log("\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u7edf\u8ba1\u5f00\u59cb\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193");
        int totalHandlers = 0;
        //DYMagicHandlerFactory持有所有带host的handler
        for (Map.Entry<String,HashMap<String, DYMagicHandler>> activityEntry : activityHandlers.entrySet()) {
            totalHandlers += activityEntry.getValue().size();
            for (DYMagicHandler handler : activityEntry.getValue().values()) {
                String hostInfo;
                // The host may already have been collected because the handler holds it weakly, so
                // the stored hostDescription is logged instead.
                Object host = handler.hostRef.get();
                if(host==null){
                    hostInfo = "mWeakRef==null host："+ handler.hostDescription;
                }else {
                    hostInfo = host.toString();
                }
                log(activityEntry.getKey() + "所持有Handler" + "：" + hostInfo);
            }
        }
        log("所有Activity持有Handler数量：" + totalHandlers);
        log("Application持有Handler数量：" + applicationHandlers.size());
        for (Map.Entry<String, DYMagicHandler> applicationHandlerEntry : applicationHandlers.entrySet()) {
            String gone = "";
            if(applicationHandlerEntry.getValue().hostRef.get() == null){
                gone = "：mWeakRef==null host："+applicationHandlerEntry.getValue().hostDescription;
            }
            log(applicationHandlerEntry.getKey() + "持有Application级别Handler" + gone);
        }
        log("非法创建Handler数量：" + illegalHandlers.size());
        for (Map.Entry<String, DYMagicHandler> illegalHandlerEntry : illegalHandlers.entrySet()) {
            String hostInfo;
            Object host = illegalHandlerEntry.getValue().hostRef.get();
            if(host==null){
                hostInfo = "mWeakRef==null host："+ illegalHandlerEntry.getValue().hostDescription;
            }else {
                hostInfo = host.toString();
            }
            log(illegalHandlerEntry.getKey() + "非法创建Handler详情" + "：" + hostInfo);
        }
        log("\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191DYMagicHandlerFactory \u7edf\u8ba1\u7ed3\u675f\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191");
    }

    public enum Scope {
        USE_ACTIVITY_HANDLER,
        USE_SERVICE_HANDLER,
        USE_APPLICATION_HANDLER,
        USE_BROADCAST_HANDLER
    }

    /**
     * Returns null unless the scope is USE_APPLICATION_HANDLER and father is non-null. Otherwise
     * it returns the cached handler for father's identity, creating and caching one on the first
     * call. Two owners with the same class name and hashCode share one handler.
     */
    public synchronized static DYMagicHandler getApplicationHandler(Scope scope, DYIMagicHandler father) {
        if (scope != Scope.USE_APPLICATION_HANDLER || father == null) return null;
        String sign = identityOf(father);
        DYMagicHandler handler = applicationHandlers.get(sign);
        if (handler == null) {
            handler = new DYMagicHandler(father);
            applicationHandlers.put(sign, handler);
            dumpStats();
            return handler;
        } else {
            return handler;
        }
    }

    public synchronized static void removeApplicationHandler(DYIMagicHandler father) {
        if (father == null) {
            return;
        }
        // The key is recomputed from father, so father must report the same hashCode as when the
        // handler was created, or the lookup misses and nothing is removed.
        DYMagicHandler handler = applicationHandlers.get(identityOf(father));
        if(handler != null) {
            handler.release();
            applicationHandlers.remove(identityOf(father));
        }
        dumpStats();
    }

    /**
     * Returns one handler per (activity, father) pair, creating it on the first request. With a
     * null activity or father, debug builds throw IllegalArgumentException. Other builds fall back
     * to illegalHandlers keyed by father's identity, which is "null" when father is null, so all
     * null-father requests share one handler.
     */
    public synchronized static DYMagicHandler getActivityHandler(Activity activity, DYIMagicHandler father) {
        if (activity == null || father == null) {
            if (DYEnvConfig.isDebug) {
                throw new IllegalArgumentException("传入的activity和father必须不为空");
            } else {
                DYMagicHandler handler = illegalHandlers.get(identityOf(father));
                if (handler == null) {
                    handler = new DYMagicHandler(father);
                    illegalHandlers.put(identityOf(father), handler);
                    dumpStats();
                    return handler;
                } else {
                    return handler;
                }
            }
        } else {
            // Example: two different owners in the same activity share one inner map but get two
            // separate handlers, and asking twice with the same owner returns the first handler.
            String activityKey = identityOf(activity);
            HashMap<String, DYMagicHandler> handlerHashMap = activityHandlers.get(activityKey);
            if (handlerHashMap == null) {
                DYMagicHandler handler = new DYMagicHandler(father);
                handlerHashMap = new HashMap<>();
                handlerHashMap.put(identityOf(father), handler);
                activityHandlers.put(activityKey, handlerHashMap);
                dumpStats();
                return handler;
            } else {
                DYMagicHandler dyMagicHandler = handlerHashMap.get(identityOf(father));
                if (dyMagicHandler == null) {
                    dyMagicHandler = new DYMagicHandler(father);
                    handlerHashMap.put(identityOf(father), dyMagicHandler);
                    activityHandlers.put(activityKey, handlerHashMap);
                    dumpStats();
                    return dyMagicHandler;
                } else {
                    return dyMagicHandler;
                }
            }
        }
    }

    /**
     * Releases and drops every handler registered for this activity. It then releases and clears
     * all fallback handlers, whichever activity they came from. A null activity maps to "null",
     * which no activity key equals because every real key contains '@', so only the fallback
     * bucket is cleared.
     */
    public synchronized static void removeActivityHandlers(Activity activity) {
        HashMap<String, DYMagicHandler> handlerHashMap = activityHandlers.get(identityOf(activity));
        if (handlerHashMap != null) {
            for (HashMap.Entry<String, DYMagicHandler> handlerEntry : handlerHashMap.entrySet()) {
                if (handlerEntry != null && handlerEntry.getValue() != null) {
                    handlerEntry.getValue().release();
                }
            }
            activityHandlers.remove(identityOf(activity));
        }
        dumpStats();
        // Runs after the stats dump, so the logged fallback count still includes the handlers
        // about to be cleared.
        for (HashMap.Entry<String, DYMagicHandler> handlerEntry : illegalHandlers.entrySet()) {
            if (handlerEntry != null && handlerEntry.getValue() != null) {
                handlerEntry.getValue().release();
            }
        }
        illegalHandlers.clear();
    }

    /**
     * Releases and removes one owner's handler only. The activity's inner map stays even if it
     * becomes empty, and no stats are logged.
     */
    public synchronized static void removeActivityHandler(Activity activity, DYIMagicHandler father) {
        if (activity == null || father == null) {
            return;
        }
        HashMap<String, DYMagicHandler> handlerHashMap = activityHandlers.get(identityOf(activity));
        if (handlerHashMap != null) {
            DYMagicHandler handler = handlerHashMap.get(identityOf(father));
            if(handler != null) {
                handler.release();
                handlerHashMap.remove(identityOf(father));
            }
        }
    }

    /**
     * Builds the key from the class name, '@' and the hex hashCode; for example, class a.B with
     * hashCode 255 gives "a.B@ff", and null gives "null". Keys depend on hashCode, so distinct
     * objects that report equal hash codes map to the same key.
     */
    private static String identityOf(Object object) {
        if (object == null) return "null";
        return object.getClass().getName() + "@" + Integer.toHexString(object.hashCode());
    }

    private static void log(String log) {
        MasterLog.d("DYMagicHandlerFactory", log);
    }
}
