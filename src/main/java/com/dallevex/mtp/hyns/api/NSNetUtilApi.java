package com.dallevex.mtp.hyns.api;

import com.dallevex.mtp.hyns.LinkType;

/**
 * Queries on the network service's long links, and listeners for their state.
 */
public interface NSNetUtilApi {

    interface LinkStatusListener {
        void onLinkStateChange(int type, boolean connected);
    }

    interface LinkStatusInfoListener {
        void onLinkStateChange(LinkType type, boolean connected, SignalLinkInfo info);
    }

    /** Where a long link is connected to. */
    class SignalLinkInfo {
        public String ip;
        public int port;

        public SignalLinkInfo(String ip, int port) {
            this.ip = ip;
            this.port = port;
        }

        @Override
        public String toString() {
            return ip + ":" + port;
        }
    }

    /** The local address families, in the order of the signal client's numbers. */
    enum HySignalIPStack {
        None,
        IPv4,
        IPv6,
        Dual
    }

    boolean isLongLinkConnected(int type);

    boolean isLongLinkConnected(LinkType type);

    int getLinkStatus(int type);

    SignalLinkInfo getLinkInfo(LinkType type);

    Boolean isInterNetConnect();

    Boolean isICMPConnect();

    String getNetStatusDesc();

    boolean addLinkStatusListener(int type, LinkStatusListener listener);

    boolean removeLinkStatusListener(int type, LinkStatusListener listener);

    boolean addConnStateChangeListener(LinkType type, LinkStatusInfoListener listener);

    boolean removeConnStateChangeListener(LinkType type, LinkStatusInfoListener listener);

    HySignalIPStack getLocalIPStack();
}
