/*
 * Lets one call override the client's connect, read or write timeout through millisecond values in
 * its query parameters. It then proceeds with a chain carrying only the timeouts that were set and
 * a URL without those parameters.
 */
package com.evmeto.sdk.net.interceptor;

import com.evmeto.sdk.net.NetConstants;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Applies the per-call timeouts (ms) given as custom_connect_timeout, custom_read_timeout and
 * custom_write_timeout query parameters, and removes them from the URL.
 */
public class TimeoutInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        int connect = millis(url, NetConstants.CUSTOM_CONNECT_TIMEOUT_KEY);
        int read = millis(url, NetConstants.CUSTOM_READ_TIMEOUT_KEY);
        int write = millis(url, NetConstants.CUSTOM_WRITE_TIMEOUT_KEY);
        // With no positive value the request goes on unchanged, and any zero, negative or
        // malformed timeout parameters stay in its URL.
        if (connect <= 0 && read <= 0 && write <= 0) {
            return chain.proceed(request);
        }
        HttpUrl stripped = url.newBuilder()
                .removeAllQueryParameters(NetConstants.CUSTOM_CONNECT_TIMEOUT_KEY)
                .removeAllQueryParameters(NetConstants.CUSTOM_READ_TIMEOUT_KEY)
                .removeAllQueryParameters(NetConstants.CUSTOM_WRITE_TIMEOUT_KEY)
                .build();
        Chain timed = chain;
        // Each positive value replaces only its own timeout. For example, custom_read_timeout=5000
        // alone sets a 5 s read timeout and keeps the client's connect and write timeouts.
        if (connect > 0) {
            timed = timed.withConnectTimeout(connect, TimeUnit.MILLISECONDS);
        }
        if (read > 0) {
            timed = timed.withReadTimeout(read, TimeUnit.MILLISECONDS);
        }
        if (write > 0) {
            timed = timed.withWriteTimeout(write, TimeUnit.MILLISECONDS);
        }
        return timed.proceed(request.newBuilder().url(stripped).build());
    }

    private static int millis(HttpUrl url, String key) {
        try {
            String value = url.queryParameter(key);
            // A missing or non-numeric value counts as 0, which means no override.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
