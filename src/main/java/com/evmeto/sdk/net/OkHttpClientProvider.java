/*
 * Holds the process-wide OkHttp clients as a singleton. init builds baseClient once, with
 * timeouts, DNS, cookies, a connection pool and the interceptor chain, and then derives client
 * from it. getBaseClient hands baseClient to DYRnNetHelper and ServiceGenerator and refuses to
 * work before init. A separate analysis client, built lazily by createAnalysisClient, has its own
 * two-request limit and may carry an analysis interceptor and an event listener. Clients derived
 * with newBuilder share the base client's dispatcher, so request limits set on one of them apply
 * to all of them.
 */
package com.evmeto.sdk.net;

import android.content.Context;
import android.util.Log;

import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.sdk.net.business.DyNetworkBusinessManager;
import com.evmeto.sdk.net.cache.CacheInterceptor;
import com.evmeto.sdk.net.cookie.SimpleCookieJar;
import com.evmeto.sdk.net.dns.OkHttpDns;
import com.evmeto.sdk.net.eventlistener.AnalysisListener;
import com.evmeto.sdk.net.eventlistener.DYNetworkEventListener;
import com.evmeto.sdk.net.interceptor.AnalysisInterceptor;
import com.evmeto.sdk.net.interceptor.RequestInterceptor;
import com.evmeto.sdk.net.interceptor.TimeoutInterceptor;
import com.evmeto.sdk.net.utils.LogFormatUtils;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 网络请求的初始化和提供
 */
public class OkHttpClientProvider {
    public static OkHttpClientProvider INSTANCE = new OkHttpClientProvider();
    private static final int CACHE_SIZE = 10 * 1024 * 1024;

    private OkHttpClient baseClient;
    /**
     * Built from baseClient on the first init; it can be read directly or through getClient, and
     * it is null before init.
     */
    public OkHttpClient client;
    private OkHttpClient analysisClient;
    /**
     * True when analysisClient was built with a listener; this lets a later call with a listener
     * replace a client that was built without one.
     */
    private boolean analysisClientHasListener = false;
    /**
     * Set on every init call and checked by addNetworkInterceptor.
     */
    private boolean isDebug = false;

    private OkHttpClientProvider() {

    }

    public OkHttpClient getAnalysisClient(Context context) {
        return createAnalysisClient(context, null);
    }

    public OkHttpClient createAnalysisClient(Context context, AnalysisListener analysisListener) {
        // Rebuilds when no client exists yet, or when a listener is supplied and the current
        // client has none. For example, getAnalysisClient first builds a plain client and a later
        // call with a listener replaces it. Once a client with a listener exists, further calls
        // reuse it even if they pass a different listener.
        if (analysisClient == null || (analysisListener != null && !analysisClientHasListener)) {
            //至多两个请求同时并发
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (analysisListener != null) {
                if (context == null) {
                    // A null context is only logged; the analysis interceptor and the event
                    // listener still receive it.
                    DyNetworkBusinessManager.notifyLogMessage(LogFormatUtils.create("context", (Integer) null).build());
                }
                builder.addInterceptor(new AnalysisInterceptor(context, analysisListener));
                DYNetworkEventListener dyEventListener = new DYNetworkEventListener(context);
                dyEventListener.setAnalysisListener(analysisListener);
                builder.eventListener(dyEventListener);
            }

            // 添加自定义dns解析
            if (context != null) {
                // Without a context the client keeps OkHttp's default system DNS.
                builder.dns(new OkHttpDns(context));
            }
            analysisClient = builder.build();
            analysisClientHasListener = analysisListener != null;
            // These limits apply to this client's own dispatcher, since it comes from a fresh
            // Builder.
            analysisClient.dispatcher().setMaxRequests(2);
            analysisClient.dispatcher().setMaxRequestsPerHost(2);
        }
        return analysisClient;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Timeouts are in milliseconds; e.g. SdkNetConfigParam's default of 10000 means ten seconds.
     */
    public void init(String userAgent, Context context, boolean isDebug, AnalysisListener analysisListener, long connectTimeoutValue, long readTimeoutValue, long writeTimeValue) {
        this.isDebug = isDebug;
        // Initialize OkHttp client
        OkHttpClient.Builder builder =
                new OkHttpClient.Builder().connectTimeout(connectTimeoutValue, TimeUnit.MILLISECONDS)
                        .readTimeout(readTimeoutValue, TimeUnit.MILLISECONDS)
                        .writeTimeout(writeTimeValue, TimeUnit.MILLISECONDS);

        DYNetworkEventListener dyEventListener = new DYNetworkEventListener(context);
        dyEventListener.setAnalysisListener(analysisListener);
        builder.eventListener(dyEventListener);
        // 添加自定义dns解析
        if (context != null) {
            builder.dns(new OkHttpDns(context));
        }

        // Add cookie manually
        builder.cookieJar(new SimpleCookieJar());
        // Keeps up to 20 idle connections, each for at most five minutes.
        builder.connectionPool(new ConnectionPool(20, 5, TimeUnit.MINUTES));
        // Application interceptors run in the order they are added: cache, then timeout, then
        // default request parameters, then analysis.
        builder.addInterceptor(CacheInterceptor.getInstance());

        // 增加超时时间的拦截器
        builder.addInterceptor(new TimeoutInterceptor());

        // 默认请求的一系列参数
        builder.addInterceptor(new RequestInterceptor(userAgent, context));

        builder.addInterceptor(new AnalysisInterceptor(context, analysisListener));

        if (isDebug) {
            // In debug builds, full request and response bodies are logged at the network level
            // through LogUtil.info.
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new DYHttpLogger());
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addNetworkInterceptor(loggingInterceptor);

            // 添加服务器任意https证书信任

            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    return true;
                }
            });
            builder.sslSocketFactory(createSslSocketFactory());
        }

        //从初始化开始就一直保持一个dispatcher(可以复用线程池)
        if (baseClient == null) {
            // Only the first init builds baseClient, so later calls update isDebug but none of the
            // other settings.
            baseClient = builder.build();
            //至多8个请求同时并发，同一个host至多2个
            baseClient.dispatcher().setMaxRequests(8);
            baseClient.dispatcher().setMaxRequestsPerHost(2);
        }
        if (client == null) {
            // newBuilder keeps baseClient's dispatcher, so client and baseClient share one
            // dispatcher, and these limits are the same ones set just above.
            client = baseClient.newBuilder().build();
            //至多8个请求同时并发，同一个host至多2个
            client.dispatcher().setMaxRequests(8);
            client.dispatcher().setMaxRequestsPerHost(2);
        }
    }

    //调试模式下给baseClient添加网络拦截器
    public void addNetworkInterceptor(Interceptor interceptor) {
        if (isDebug) {
            // Replaces baseClient with a copy that adds the interceptor, while client keeps the
            // older instance. The shared dispatcher's total limit becomes 2 for both. When not in
            // debug mode, this method does nothing.
            baseClient = baseClient.newBuilder()
                    .addNetworkInterceptor(interceptor).build();

            //至多2个请求同时并发，同一个host至多2个
            baseClient.dispatcher().setMaxRequests(2);
            baseClient.dispatcher().setMaxRequestsPerHost(2);
        }
    }

    /**
     * 信任所有证书的SSLSocketFactory，仅在调试模式下使用
     */
    private static SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");

            sslContext.init(null, new TrustManager[]{new TrustAllManager()}, new SecureRandom());

            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        }
    }

    private static class TrustAllManager implements X509TrustManager {
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }


    //提供给外部使用的baseClient，未初始化时抛出异常
    public OkHttpClient getBaseClient() {
        // Throws instead of returning null, so a call made before init fails at the caller; the
        // stack trace is logged only when LogUtil is enabled.
        if (baseClient == null) {
            IllegalStateException exception = new IllegalStateException("call init() first!");
            if (LogUtil.enabled) {
                LogUtil.errorWithTag("error", Log.getStackTraceString(exception));
            }
            throw exception;
        }
        return baseClient;
    }

    /**
     * Sends OkHttp's logging lines to LogUtil.info.
     */
    private static class DYHttpLogger implements HttpLoggingInterceptor.Logger {
        @Override
        public void log(String message) {
            LogUtil.info(message);
        }
    }
}
