/*
 * Rewrites each outgoing request from control query parameters placed on its URL, then sends it
 * with retries. The control values are captured from the original URL before all of them are
 * stripped. Auth parameters and their sign are then placed according to the captured position. The
 * host swap runs on the finished URL text, and the rebuilt request goes down the chain until one
 * attempt succeeds or the retries run out.
 */
package com.evmeto.sdk.net.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.evmeto.sdk.net.DYNetTime;
import com.evmeto.sdk.net.NetConstants;
import com.evmeto.sdk.net.NetInitHelper;
import com.evmeto.sdk.net.RuntimeDataProvider;
import com.evmeto.sdk.net.utils.DYEncryptionUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Turns a service call into the real request: the BASE_URL placeholder is replaced by the
 * "host" query parameter, the control parameters are removed, the User-Agent is set, the auth
 * parameters (third_id, uid, did, time, sign) go where "auth_position" says (url, header or
 * form; none for no_auth or without it), client_sys=android is added unless "noClientSys", and
 * an IOException is retried up to "retryTimes" times.
 */
public class RequestInterceptor implements Interceptor {
    private static final String[] CONTROL_KEYS = {NetConstants.HOST_KEY, NetConstants.RETRY_TIMES_KEY,
            NetConstants.AUTH_POSITION_KEY, NetConstants.NO_CLIENT_SYS_KEY, NetConstants.REPLACE_PARAMETER_KEY,
            NetConstants.NAME_TIME_KEY};
    private final String userAgent;
    private final Context context;

    public RequestInterceptor(String userAgent, Context context) {
        this.userAgent = userAgent;
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        // All control values are read from the original URL here, because the builder removes them
        // below.
        String host = url.queryParameter(NetConstants.HOST_KEY);
        String authPosition = url.queryParameter(NetConstants.AUTH_POSITION_KEY);
        // Only presence matters, so noClientSys with any value, even an empty one, suppresses
        // client_sys.
        boolean noClientSys = url.queryParameter(NetConstants.NO_CLIENT_SYS_KEY) != null;
        int retryTimes = 0;
        try {
            String retry = url.queryParameter(NetConstants.RETRY_TIMES_KEY);
            // A missing or non-numeric value leaves retryTimes at 0, so the request is sent once.
            retryTimes = retry == null ? 0 : Integer.parseInt(retry);
        } catch (NumberFormatException ignored) {
        }

        HttpUrl.Builder urlBuilder = url.newBuilder();
        for (String key : CONTROL_KEYS) {
            // Stripping the control keys keeps them from reaching the server; their values were
            // already captured above.
            urlBuilder.removeAllQueryParameters(key);
        }
        if (!noClientSys) {
            // setQueryParameter replaces any client_sys the service method already put on the URL.
            urlBuilder.setQueryParameter("client_sys", "android");
        }
        Request.Builder builder = request.newBuilder();
        if (!TextUtils.isEmpty(userAgent)) {
            builder.header("User-Agent", userAgent);
        }
        RequestBody body = request.body();
        // The sign covers the encoded path of the original URL, taken before the host swap.
        Map<String, String> auth = authParams(url.encodedPath());
        // Without a runtime data provider, no auth parameters are added in any position.
        if (auth != null) {
            if (NetConstants.AUTH_POSITION_URL_KEY.equals(authPosition)) {
                for (Map.Entry<String, String> e : auth.entrySet()) {
                    urlBuilder.setQueryParameter(e.getKey(), e.getValue());
                }
            } else if (NetConstants.AUTH_POSITION_HEADER_KEY.equals(authPosition)) {
                for (Map.Entry<String, String> e : auth.entrySet()) {
                    builder.header(e.getKey(), e.getValue());
                }
            } else if (NetConstants.AUTH_POSITION_FORM_KEY.equals(authPosition)
                    && (body == null || body instanceof FormBody)) {
                FormBody.Builder form = new FormBody.Builder();
                if (body != null) {
                    FormBody old = (FormBody) body;
                    for (int i = 0; i < old.size(); i++) {
                        // Existing fields are copied in their encoded form so they are not encoded
                        // twice, and the auth fields are appended after them.
                        form.addEncoded(old.encodedName(i), old.encodedValue(i));
                    }
                }
                for (Map.Entry<String, String> e : auth.entrySet()) {
                    form.add(e.getKey(), e.getValue());
                }
                body = form.build();
            }
        }
        String target = urlBuilder.build().toString();
        if (!TextUtils.isEmpty(host) && target.startsWith(NetConstants.BASE_URL)) {
            String base = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
            target = base + target.substring(NetConstants.BASE_URL.length());
        }
        builder.url(target);
        // Comparing references shows whether a new form body was built; only then must the method
        // be reset with it.
        if (body != request.body()) {
            builder.method(request.method(), body);
        }
        Request real = builder.build();

        IOException failure = null;
        // A retryTimes of 2 gives up to three attempts with no delay between them. The first
        // success returns at once, and after the last failure the final IOException is thrown.
        // Runtime exceptions are not retried.
        for (int attempt = 0; attempt <= retryTimes; attempt++) {
            try {
                return chain.proceed(real);
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }

    /** The auth parameters from NetInitHelper.runtimeDataProvider, or null without one. */
    private Map<String, String> authParams(String path) {
        RuntimeDataProvider provider = NetInitHelper.runtimeDataProvider;
        if (provider == null) {
            return null;
        }
        // The LinkedHashMap keeps the order third_id, uid, did, time, sign wherever the parameters
        // are placed.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("third_id", nonNull(provider.getThirdId()));
        params.put("uid", nonNull(provider.getUid()));
        params.put("did", nonNull(provider.getUuid()));
        // The server time from DYNetTime is both a signed parameter and the suffix generateSign
        // appends.
        String time = String.valueOf(DYNetTime.getServerTime());
        params.put("time", time);
        // sdk_key goes only into the sign input and is never sent with the request.
        Map<String, String> secret = new HashMap<>();
        secret.put("sdk_key", nonNull(provider.getSdkKey()));
        params.put("sign", DYEncryptionUtil.generateSign(context, path, new HashMap<>(params), secret, time));
        return params;
    }

    private static String nonNull(String s) {
        // Missing provider values become empty strings, so the keys are still sent and signed.
        return s == null ? "" : s;
    }
}
