package com.evmeto.sdk.net.eventlistener;

/**
 * Timing of one HTTP call, in milliseconds from its start (-1 when the phase did not happen).
 */
public class NetworkInfo {
    public String url;
    public long dnsMs = -1;
    public long connectMs = -1;
    public long requestMs = -1;
    public long responseMs = -1;
    public long totalMs = -1;
    public boolean success;
    public String error;

    @Override
    public String toString() {
        return "NetworkInfo{url=" + url + ", dns=" + dnsMs + ", connect=" + connectMs + ", request=" + requestMs
                + ", response=" + responseMs + ", total=" + totalMs + ", success=" + success + ", error=" + error + "}";
    }
}
