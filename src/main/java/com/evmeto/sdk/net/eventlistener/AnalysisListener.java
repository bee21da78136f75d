package com.evmeto.sdk.net.eventlistener;

/**
 * Receives the timing of HTTP calls.
 */
public interface AnalysisListener {
    void onAnalysisEvent(String key, String value);

    void onNetworkInfo(NetworkInfo networkInfo);
}
