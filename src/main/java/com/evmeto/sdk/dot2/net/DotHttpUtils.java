/*
 * Static helpers that build OkHttp requests, a form-encoded POST and a plain GET, on the client
 * held by the DYPointManager singleton. Each request is queued asynchronously with the caller's
 * Callback. Results arrive only through that callback, on OkHttp's worker threads.
 */
package com.evmeto.sdk.dot2.net;

import com.evmeto.sdk.dot2.DYPointManager;

import java.lang.ref.WeakReference;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class DotHttpUtils {
    private DotHttpUtils(){}

    private static OkHttpClient httpClient;

    public static OkHttpClient getHttpClient() {
        // The client is read on every request, so if the singleton's client is replaced, the next
        // call uses the new one.
        return DYPointManager.getInstance().httpClient;
    }

    public static void postForm(String api, Map<String, String> params, Map<String, String> headers, Callback callback) {
        // The parameter holds the callback strongly for the whole method, so get() below returns
        // null only when null was passed in. In that case the request is built but never sent.
        final WeakReference<Callback> wrCallback = new WeakReference<Callback>(callback);

        FormBody.Builder form = new FormBody.Builder();

        // params and headers must not be null. Each map entry becomes one form field.
        for(String key : params.keySet()) {
            form.add(key, params.get(key));
        }

        Request.Builder reqBuilder = new Request.Builder()
                .url(api)
                .post(form.build());

        for(String key : headers.keySet()) {
            // header() replaces any earlier value under the same name instead of adding a second
            // one.
            reqBuilder.header(key, headers.get(key));
        }

        Call caller = getHttpClient().newCall(reqBuilder.build());

        if (wrCallback.get() != null) {
            caller.enqueue(wrCallback.get());
        }
    }

    public static void get(String api, Callback callback) {
        final WeakReference<Callback> wrCallback = new WeakReference<Callback>(callback);
        Request request = new Request.Builder()
                .url(api).build();

        Call caller = getHttpClient().newCall(request);

        if (wrCallback.get() != null) {
            caller.enqueue(wrCallback.get());
        }
    }

    public static OkHttpClient cloneWithoutInterceptors(OkHttpClient client) {
        OkHttpClient.Builder builder = client.newBuilder();
        // This clears only the application interceptors; network interceptors stay. The new client
        // shares the original's connection pool and dispatcher.
        builder.interceptors().clear();
        return builder.build();
    }
}
