/*
 * Bridges an NSNetUtilApi caller to the HySignalClient singleton: status queries are forwarded
 * directly, while link-change listeners are kept in two local registries and the instance itself
 * is registered with the client as the one receiver. Plain LinkStatusListeners are keyed by the
 * raw int type and LinkStatusInfoListeners by LinkType, so one incoming onLinkStateChange fans out
 * to both groups. Each registry's HashSets are only touched while holding that map's monitor.
 */
package com.dallevex.mtp.hyns.hysignal;

import com.dallevex.hysignal.core.HySignalClient;
import com.dallevex.hysignal.util.HySignalLog;
import com.dallevex.mtp.hyns.LinkType;
import com.dallevex.mtp.hyns.api.NSNetUtilApi;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HyNetUtilImpl implements NSNetUtilApi, NSNetUtilApi.LinkStatusListener {

    private static final String TAG = "HyNetUtilImpl";

    /**
     * Keyed by the int type exactly as callers pass it, so lookups in onLinkStateChange use the
     * same int without conversion.
     */
    private final Map<Integer, Set<LinkStatusListener>> linkListenerMap = new ConcurrentHashMap<Integer, Set<LinkStatusListener>>();

    /**
     * Keyed by LinkType, so the incoming int must be converted with LinkType.getType before
     * lookup.
     */
    private final Map<LinkType, Set<LinkStatusInfoListener>> linkInfoListenerMap = new ConcurrentHashMap<LinkType, Set<LinkStatusInfoListener>>();

    @Override
    public boolean isLongLinkConnected(int type) {
        return HySignalClient.getInstance().isLongLinkConnected(LinkType.getType(type));
    }

    @Override
    public boolean isLongLinkConnected(LinkType type) {
        return HySignalClient.getInstance().isLongLinkConnected(type);
    }

    @Override
    public int getLinkStatus(int type) {
        return HySignalClient.getInstance().getLinkStatus(LinkType.getType(type));
    }

    @Override
    public SignalLinkInfo getLinkInfo(LinkType type) {
        return HySignalClient.getInstance().getLinkInfo(type);
    }

    @Override
    public Boolean isInterNetConnect() {
        return false;
    }

    @Override
    public Boolean isICMPConnect() {
        return false;
    }

    @Override
    public String getNetStatusDesc() {
        return "";
    }

    @Override
    public boolean addLinkStatusListener(int type, LinkStatusListener listener) {

        synchronized (linkListenerMap) {
            // The client registration is repeated on every add, even when a listener for this type
            // already exists, and happens inside the lock before the local set is updated.
            HySignalClient.getInstance().addLinkStatusListener(LinkType.getType(type), this);
            Set<LinkStatusListener> listeners = linkListenerMap.get(type);
            if (listeners == null) {
                listeners = new HashSet<LinkStatusListener>();
                linkListenerMap.put(type, listeners);
            }
            // Returns false when an equal listener is already in the set for this type, since
            // HashSet ignores duplicates.
            return listeners.add(listener);
        }
    }

    @Override
    public boolean removeLinkStatusListener(int type, LinkStatusListener listener) {

        synchronized (linkListenerMap) {
            Set<LinkStatusListener> longLinkStatusListeners = linkListenerMap.get(type);
            if (null == longLinkStatusListeners) {
                return false;
            }
            // An emptied set stays in the map, and the client registration made in add is left in
            // place.
            return longLinkStatusListeners.remove(listener);
        }
    }

    @Override
    public boolean addConnStateChangeListener(LinkType type, LinkStatusInfoListener listener) {

        // Unlike the int-typed variant, the client registration here happens before and outside
        // the registry lock.
        HySignalClient.getInstance().addLinkStatusListener(type, this);

        synchronized (linkInfoListenerMap) {
            Set<LinkStatusInfoListener> linkStatusInfoListeners = linkInfoListenerMap.get(type);
            if (linkStatusInfoListeners == null) {
                linkStatusInfoListeners = new HashSet<>();
                linkInfoListenerMap.put(type, linkStatusInfoListeners);
            }
            return linkStatusInfoListeners.add(listener);
        }
    }

    @Override
    public boolean removeConnStateChangeListener(LinkType type, LinkStatusInfoListener listener) {

        synchronized (linkInfoListenerMap) {
            Set<LinkStatusInfoListener> linkStatusInfoListeners = linkInfoListenerMap.get(type);
            if (null == linkStatusInfoListeners) {
                return false;
            }
            return linkStatusInfoListeners.remove(listener);
        }
    }

    @Override
    public HySignalIPStack getLocalIPStack() {
        int stack = HySignalClient.getInstance().getLocalIPStack();
        HySignalLog.info(TAG, "getLocalIPStack: %d", stack);

        // The int from the client is used as an ordinal, e.g. 0 selects the first HySignalIPStack
        // constant; a value outside 0 to values().length - 1 throws
        // ArrayIndexOutOfBoundsException.
        return HySignalIPStack.values()[stack];
    }

    @Override
    public void onLinkStateChange(int type, boolean connected) {
        // Callbacks run while this lock is held and the set is being iterated, so a callback must
        // not add or remove listeners for the same type.
        synchronized (linkListenerMap) {
            Set<LinkStatusListener> longLinkStatusListeners = linkListenerMap.get(type);

            if (longLinkStatusListeners != null) {
                for (LinkStatusListener l : longLinkStatusListeners) {
                    if (l != null) {
                        l.onLinkStateChange(type, connected);
                    }
                }
            }
        }

        synchronized (linkInfoListenerMap) {
            Set<LinkStatusInfoListener> infoListeners = linkInfoListenerMap.get(LinkType.getType(type));
            if (infoListeners != null) {
                for (LinkStatusInfoListener l : infoListeners) {
                    if (l != null) {
                        // Link info is fetched again for each listener, so listeners notified
                        // later may see newer info than earlier ones.
                        l.onLinkStateChange(LinkType.getType(type), connected, getLinkInfo(LinkType.getType(type)));
                    }
                }
            }
        }
    }
}
