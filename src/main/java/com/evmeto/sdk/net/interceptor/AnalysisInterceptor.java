/*
 * Times each call through the rest of the interceptor chain. It reports the request's encoded path
 * to the AnalysisListener, together with either the response code or the failure.
 */
package com.evmeto.sdk.net.interceptor;

import android.content.Context;

import com.evmeto.sdk.net.eventlistener.AnalysisListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reports each call to the AnalysisListener as (path, "code,ms"), or (path, "error,ms,message").
 */
public class AnalysisInterceptor implements Interceptor {
    private final AnalysisListener listener;

    public AnalysisInterceptor(Context context, AnalysisListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        try {
            Response response = chain.proceed(request);
            // The time runs until the chain returns the response, before its body is read. For
            // example, a 200 after 85 ms is reported as "200,85".
            report(request, response.code() + "," + (System.currentTimeMillis() - start));
            return response;
        } catch (IOException e) {
            // The exception is rethrown after reporting, so callers still see the failure; a null
            // message appears as the text "null".
            report(request, "error," + (System.currentTimeMillis() - start) + "," + e.getMessage());
            throw e;
        }
    }

    private void report(Request request, String value) {
        // A null listener turns reporting off without affecting the call.
        if (listener != null) {
            listener.onAnalysisEvent(request.url().encodedPath(), value);
        }
    }
}
