/*
 * Builds Retrofit service proxies on the shared base OkHttp client, whose calls go through a call
 * adapter bound to the five-thread LauncherThreadScheduler; each call builds a new Retrofit.
 */
package com.evmeto.sdk.net.utils.scheduler;

import com.evmeto.sdk.net.OkHttpClientProvider;
import com.evmeto.sdk.net.callAdapter.CallAdapterFactory;
import com.evmeto.sdk.net.converter.FastJsonConverterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class LauncherServiceGenerator {

    public static <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, null);
    }

    /**
     * A null converterFactory falls back to FastJsonConverterFactory; relative endpoint paths
     * resolve against the fixed base URL.
     */
    public static <S> S createService(Class<S> serviceClass, Converter.Factory converterFactory) {
        OkHttpClient okHttpClient = OkHttpClientProvider.INSTANCE.getBaseClient();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://tmd")
                .addCallAdapterFactory(CallAdapterFactory.create(LauncherThreadScheduler.getInstance(), null))
                .addConverterFactory(converterFactory == null ? FastJsonConverterFactory.create() : converterFactory)
                .client(okHttpClient)
                .build();
        return retrofit.create(serviceClass);
    }
}
