/*
 * Turns one filled request into an OkHttp call and reports its outcome to a BaseHttpCallback. The
 * request is built only when a run method is called. A response is parsed on the thread that
 * received it; success then goes to onResponse, and any failure goes to the shared error listener
 * and onFailure. enqueue hands both to the main thread, execute stays on the caller's thread, and
 * toObservable runs one call per subscription.
 */
package com.netease.cc.common.okhttp.call;

import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.okhttp.request.HttpRequest;
import com.netease.cc.common.okhttp.utils.HttpErrorListener;
import com.netease.cc.common.okhttp.utils.HttpException;
import com.netease.cc.utils.thread.MainThreadHelper;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** One HTTP call: enqueue (callbacks on the main thread), execute (callbacks on this thread) or toObservable. */
public class Call2 {

    private final HttpRequest request;
    private final boolean post;
    private final String body;
    private long connectTimeout;
    private long readTimeout;
    private long writeTimeout;
    /**
     * The last call created, kept for cancel; it is null until a run method has built one.
     */
    private Call call;

    public Call2(HttpRequest request, boolean post, String body) {
        this.request = request;
        this.post = post;
        this.body = body;
    }

    public Call2 connTimeOut(long ms) { connectTimeout = ms; return this; }
    public Call2 readTimeOut(long ms) { readTimeout = ms; return this; }
    public Call2 writeTimeOut(long ms) { writeTimeout = ms; return this; }
    public Call2 connectTimeout(long ms) { return connTimeOut(ms); }
    public Call2 readTimeout(long ms) { return readTimeOut(ms); }
    public Call2 writeTimeout(long ms) { return writeTimeOut(ms); }

    private Call newCall() {
        HttpUrl parsed = HttpUrl.parse(request.url);
        if (parsed == null) {
            // A URL that OkHttp cannot parse ends here. enqueue reports it as a failure with code
            // -1, while execute and toObservable pass it to their own error paths.
            throw new IllegalArgumentException("bad url: " + request.url);
        }
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (post) {
            builder.url(parsed);
            if (body != null) {
                builder.post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), body));
            } else {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : request.params.entrySet()) {
                    // Null form values are skipped rather than passed to the form builder.
                    if (param.getValue() != null) {
                        form.add(param.getKey(), param.getValue());
                    }
                }
                builder.post(form.build());
            }
        } else {
            HttpUrl.Builder url = parsed.newBuilder();
            for (Map.Entry<String, String> param : request.params.entrySet()) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
            builder.url(url.build());
        }
        OkHttpClient client = HttpClient.getInstance().okHttpClient;
        // For example, readTimeOut(5000) gives a copy with a five-second read timeout, while
        // connect and write keep 15 seconds. newBuilder shares the original's connection pool and
        // dispatcher.
        if (connectTimeout > 0 || readTimeout > 0 || writeTimeout > 0) {
            OkHttpClient.Builder b = client.newBuilder();
            if (connectTimeout > 0) b.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            if (readTimeout > 0) b.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
            if (writeTimeout > 0) b.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
            client = b.build();
        }
        call = client.newCall(builder.build());
        return call;
    }

    /** Reads the response: the parsed value for a 2xx, else an HttpException. */
    private Object read(BaseHttpCallback<?> callback, Response response) throws Throwable {
        try {
            // The body of a failed reply is read into the exception before close, so listeners can
            // see what the server returned.
            if (!response.isSuccessful()) {
                String text = response.body() == null ? "" : response.body().string();
                throw new HttpException(response.code(), text);
            }
            // With no callback, the body is not parsed and the result is null.
            return callback == null ? null : callback.parseNetworkResponse(response);
        } finally {
            response.close();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(BaseHttpCallback callback, Object result, int code) {
        if (callback != null) {
            callback.onResponse(result, code);
        }
    }

    @SuppressWarnings("rawtypes")
    private void fail(BaseHttpCallback callback, Throwable t, int code) {
        // Errors and other non-Exception throwables are wrapped, since the listener and onFailure
        // take an Exception.
        Exception e = t instanceof Exception ? (Exception) t : new Exception(t);
        HttpErrorListener listener = HttpClient.getInstance().errorListener;
        if (listener != null) {
            // For an HTTP error, the listener gets the server's body; otherwise it gets the
            // message text. The IP argument is always null here.
            String content = e instanceof HttpException ? ((HttpException) e).body() : String.valueOf(e.getMessage());
            listener.onError(code, request.url, content, null, e);
        }
        if (callback != null) {
            callback.onFailure(e, code);
        }
    }

    @SuppressWarnings("rawtypes")
    public void enqueue(final BaseHttpCallback callback) {
        Call c;
        try {
            c = newCall();
        } catch (RuntimeException e) {
            MainThreadHelper.post(() -> fail(callback, e, -1));
            return;
        }
        c.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MainThreadHelper.post(() -> fail(callback, e, -1));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The status is taken before read closes the response. Parsing runs on OkHttp's
                // thread, so the main thread only receives the finished result.
                final int code = response.code();
                try {
                    final Object result = read(callback, response);
                    MainThreadHelper.post(() -> deliver(callback, result, code));
                } catch (Throwable t) {
                    MainThreadHelper.post(() -> fail(callback, t, code));
                }
            }
        });
    }

    @SuppressWarnings("rawtypes")
    public void execute(BaseHttpCallback callback) {
        // Stays -1 when building or executing the call throws before a response exists.
        int code = -1;
        Object result;
        try {
            Response response = newCall().execute();
            code = response.code();
            result = read(callback, response);
        } catch (Throwable t) {
            fail(callback, t, code);
            return;
        }
        // This is outside the try, so an exception thrown by the callback's own onResponse reaches
        // the caller instead of being reported as a failure.
        deliver(callback, result, code);
    }

    public Observable<JSONObject> toObservable() {
        // fromCallable runs the blocking call on each subscription, on whatever thread subscribes.
        return Observable.fromCallable(() -> {
            Response response = newCall().execute();
            int code = response.code();
            try {
                // The anonymous callback keeps the default parsing, so a 2xx body comes back as a
                // JSONObject.
                return (JSONObject) read(new BaseHttpCallback<JSONObject>() { }, response);
            } catch (HttpException e) {
                throw e;
            } catch (Throwable t) {
                // Other failures, such as a body that is not JSON, become an HttpException
                // carrying the response's status.
                throw new HttpException(code, String.valueOf(t.getMessage()));
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
