// Stand-in for the dallevex signal client (an outside long-link client and its servers): it keeps
// each link's state and tells the listeners registered for a link when that state changes
// (static setLinkState, called by whoever plays the server side).
package com.dallevex.hysignal.core;

import com.dallevex.mtp.hyns.LinkType;
import com.dallevex.mtp.hyns.api.NSNetUtilApi;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class HySignalClient {
    public static final int STATUS_DISCONNECTED = 0;
    public static final int STATUS_CONNECTED = 1;
    private static final HySignalClient INSTANCE = new HySignalClient();
    private final Map<LinkType, NSNetUtilApi.SignalLinkInfo> links = new EnumMap<>(LinkType.class);
    private final Map<LinkType, Set<NSNetUtilApi.LinkStatusListener>> listeners = new EnumMap<>(LinkType.class);

    public static HySignalClient getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isLongLinkConnected(LinkType type) {
        return links.containsKey(type);
    }

    public synchronized int getLinkStatus(LinkType type) {
        return links.containsKey(type) ? STATUS_CONNECTED : STATUS_DISCONNECTED;
    }

    public synchronized NSNetUtilApi.SignalLinkInfo getLinkInfo(LinkType type) {
        return links.get(type);
    }

    public synchronized void addLinkStatusListener(LinkType type, NSNetUtilApi.LinkStatusListener listener) {
        listeners.computeIfAbsent(type, t -> new LinkedHashSet<>()).add(listener);
    }

    /** A link comes up (info not null) or goes down (null); its listeners are told of a change. */
    public static void setLinkState(LinkType type, NSNetUtilApi.SignalLinkInfo info) {
        INSTANCE.changeLink(type, info);
    }

    private void changeLink(LinkType type, NSNetUtilApi.SignalLinkInfo info) {
        Set<NSNetUtilApi.LinkStatusListener> toTell;
        synchronized (this) {
            boolean was = links.containsKey(type);
            if (info == null) {
                links.remove(type);
            } else {
                links.put(type, info);
            }
            if (was == (info != null)) {
                return;
            }
            toTell = new LinkedHashSet<>(listeners.getOrDefault(type, Collections.emptySet()));
        }
        for (NSNetUtilApi.LinkStatusListener listener : toTell) {
            listener.onLinkStateChange(type.getValue(), info != null);
        }
    }

    /** The address families this device has: 0 none, 1 IPv4, 2 IPv6, 3 both. */
    public int getLocalIPStack() {
        int stack = 0;
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isLoopback() || !ni.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        stack |= 1;
                    } else if (address instanceof Inet6Address && !address.isLinkLocalAddress()) {
                        stack |= 2;
                    }
                }
            }
        } catch (SocketException e) {
            return 0;
        }
        return stack;
    }
}
