package com.evmeto.sdk.net.cache;

import android.text.TextUtils;

import com.evmeto.livesdk.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.ByteString;

import retrofit2.adapter.rxjava.HttpException;

public class CacheUtil {
    private static final String TAG = "CacheUtil";

    /**
     * Counts HTTP error responses, timeouts, DNS failures and refused connections as network
     * errors.
     */
    public static boolean isNetworkException(Throwable e) {
        return e instanceof HttpException
                || e instanceof SocketTimeoutException
                || e instanceof UnknownHostException
                || e instanceof ConnectException;
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 text, or null if hashing fails.
     */
    public static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return ByteString.of(hash).hex();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * get request cache key
     */
    public static String getCacheKey(Request request, String[] excludeKeys) {
        String cacheKey = null;
        try {
            TreeMap<String, String> params = new TreeMap<>();
            HttpUrl url = request.url();
            int queryCount = url.querySize();
            for (int i = 0; i < queryCount; i++) {
                // A name repeated in the query keeps only its last value.
                params.put(url.queryParameterName(i), url.queryParameterValue(i));
            }

            if (request.method().equals("POST")) {
                RequestBody body = request.body();
                MediaType contentType = body.contentType();
                if (contentType == null || !"application".equalsIgnoreCase(contentType.type())
                        || !"x-www-form-urlencoded".equalsIgnoreCase(contentType.subtype())) {
                    LogUtil.debugWithTag(TAG, "unsupport request,type:" + contentType + ",url:" + url);
                    return null;
                } else {
                    Buffer buffer = new Buffer();
                    body.writeTo(buffer);
                    // The body is read as UTF-8 when its content type names no charset.
                    parseQuery(buffer.readString(contentType.charset(Charset.forName("UTF-8"))), params);
                }
            }
            if (excludeKeys != null) {
                for (String key : excludeKeys) {
                    params.remove(key);
                }
            }

            HttpUrl.Builder builder = new HttpUrl.Builder()
                    .scheme(url.scheme())
                    .encodedUsername(url.encodedUsername())
                    .encodedPassword(url.encodedPassword())
                    .host(url.host())
                    .port(url.port() != -1 ? url.port() : HttpUrl.defaultPort(url.scheme()))
                    .addEncodedPathSegments(url.encodedPath());

            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }

            String cacheUrl = builder.toString();
            cacheKey = md5(cacheUrl);

            if (LogUtil.enabled) {
                LogUtil.debugWithTag(TAG, "cacheUrl:" + CacheUtil.replaceHost(cacheUrl) + ",cacheKey:" + cacheKey);
            }
        } catch (Exception e) {
            LogUtil.errorWithTag(TAG, "getCacheKey exception:" + e.getMessage());
        }
        return cacheKey;
    }

    /**
     * parse params
     */
    private static void parseQuery(String query, Map<String, String> params) throws UnsupportedEncodingException {
        if (query == null) {
            return;
        }
        StringTokenizer st = new StringTokenizer(query, "&");
        while (st.hasMoreTokens()) {
            String pair = st.nextToken();
            String key;
            String value;
            int pos = pair.indexOf('=');
            if (pos >= 0) {
                key = URLDecoder.decode(pair.substring(0, pos), "UTF-8").trim();
                value = URLDecoder.decode(pair.substring(pos + 1), "UTF-8");
            } else {
                key = URLDecoder.decode(pair, "UTF-8").trim();
                value = "";
            }
            String existValue = params.get(key);
            if (existValue == null) {
                params.put(key, value);
            } else {
                params.put(key, existValue + '\u0000' + value);
            }
        }
    }

    /**
     * Logging helper. When the URL carries a non-empty host parameter, that parameter is dropped
     * and a fixed prefix is replaced by its value.
     */
    public static String replaceHost(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        String replaceHost = httpUrl.queryParameter("host");
        if (TextUtils.isEmpty(replaceHost)) {
            return url;
        } else {
            httpUrl = httpUrl.newBuilder().removeAllQueryParameters("host").build();
            return httpUrl.toString().replaceAll("https://tmd", replaceHost);
        }
    }
}
