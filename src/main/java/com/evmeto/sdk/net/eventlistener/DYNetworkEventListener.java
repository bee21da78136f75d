/*
 * Collects per-call timings from OkHttp's event callbacks into a NetworkInfo and reports it when
 * the call ends or fails. callStart must come first: it records the start time and creates the
 * NetworkInfo. Both are kept in concurrent maps keyed by the Call, so one listener can serve calls
 * on many threads. Each phase callback stores the milliseconds elapsed since that start, and
 * finish removes both entries so the maps do not grow.
 */
package com.evmeto.sdk.net.eventlistener;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;
import okhttp3.Response;

/**
 * Fills a NetworkInfo from the events of each call and hands it to the AnalysisListener when the
 * call ends. One instance serves all calls of a client, so the state is kept per call.
 */
public class DYNetworkEventListener extends EventListener {
    private final java.util.Map<Call, long[]> starts = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Map<Call, NetworkInfo> infos = new java.util.concurrent.ConcurrentHashMap<>();
    private AnalysisListener analysisListener;

    public DYNetworkEventListener(Context context) {
    }

    public void setAnalysisListener(AnalysisListener analysisListener) {
        this.analysisListener = analysisListener;
    }

    private long since(Call call) {
        long[] start = starts.get(call);
        // Returns -1 when no start was recorded, which matches NetworkInfo's value for a phase
        // that did not happen. For example, a start at 1000 ms and a dnsEnd at 1040 ms give 40.
        return start == null ? -1 : System.currentTimeMillis() - start[0];
    }

    private NetworkInfo info(Call call) {
        NetworkInfo info = infos.get(call);
        // For an unknown call the fresh NetworkInfo is written to and then dropped, so an event
        // arriving before callStart or after finish is lost.
        return info != null ? info : new NetworkInfo();
    }

    @Override
    public void callStart(Call call) {
        starts.put(call, new long[]{System.currentTimeMillis()});
        NetworkInfo info = new NetworkInfo();
        info.url = call.request().url().toString();
        infos.put(call, info);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        // If an event fires more than once for a call, the value from the last one is kept.
        info(call).dnsMs = since(call);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        info(call).connectMs = since(call);
    }

    @Override
    public void requestHeadersEnd(Call call, okhttp3.Request request) {
        info(call).requestMs = since(call);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        info(call).responseMs = since(call);
    }

    @Override
    public void callEnd(Call call) {
        finish(call, null);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        finish(call, ioe);
    }

    private void finish(Call call, IOException error) {
        NetworkInfo info = info(call);
        info.totalMs = since(call);
        info.success = error == null;
        info.error = error == null ? null : error.toString();
        // Both entries are removed before the listener runs, so the call's state is released even
        // if the listener throws.
        starts.remove(call);
        infos.remove(call);
        if (analysisListener != null) {
            analysisListener.onNetworkInfo(info);
        }
    }
}
