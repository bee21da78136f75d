/*
 * Builds Retrofit service implementations for a given interface, each using the fixed base URL,
 * FastJson conversion and an RxJava call adapter, then wraps the result through RetrofitProxy. The
 * three factory methods differ only in schedulers and client: the shared base client with the
 * static executor, caller-supplied schedulers, or a timeout-specific client kept in a weak cache.
 * DefaultThreadFactory names and normalizes the threads of the static executor and of pools from
 * newThreadPool.
 */
package com.evmeto.sdk.net;

import com.evmeto.sdk.net.cache.retrofit.RetrofitProxy;
import com.evmeto.sdk.net.callAdapter.CallAdapterFactory;
import com.evmeto.sdk.net.converter.FastJsonConverterFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 构建业务接口类
 */

public class ServiceGenerator {
    public static int CORE_POOL_SIZE = 2;
    /**
     * Evaluated once at class initialization, giving 6; later changes to CORE_POOL_SIZE do not
     * update this value or the already built executor.
     */
    public static int MAX_POOL_SIZE = CORE_POOL_SIZE * 3;

    /**
     * Keyed by "connect_read_write" timeout text; weak references let an unused client be garbage
     * collected, after which it is rebuilt on demand.
     */
    static HashMap<String, WeakReference<OkHttpClient>> clientCache = new HashMap<>();//cache okhttpclient
    /**
     * Serves as the subscribe scheduler for createService. A ThreadPoolExecutor adds threads
     * beyond the core count only when its queue refuses a task, which this unbounded queue does
     * not, so at most CORE_POOL_SIZE threads run.
     */
    static ThreadPoolExecutor executor = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,// max threads
            1,//超时多久没有执行任务就清理掉
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),//default full size
            new DefaultThreadFactory("DY_OkHttpClientProvider_P"),
            new ThreadPoolExecutor.AbortPolicy()//默认的拒绝策略，直接抛出拒绝执行异常
    );

    @SuppressWarnings("unchecked")
    public static <T> T createService(Class<T> serviceClass) {
        // Every service from this method shares this base client and its dispatcher limits.
        OkHttpClient client = OkHttpClientProvider.INSTANCE.getBaseClient();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(NetConstants.BASE_URL)//添加前缀。这个接口灵活且支持完整地址
                .addCallAdapterFactory(CallAdapterFactory.create(Schedulers.from(executor), AndroidSchedulers.mainThread()) /* rxjava */)
                .addConverterFactory(FastJsonConverterFactory.create())
                .client(client)
                .build();

        T realService = retrofit.create(serviceClass);
        // The caller receives the proxy object, not the Retrofit-generated instance directly.
        return (T) RetrofitProxy.create(serviceClass, realService);
    }

    /**
     * Same settings as the static executor, but with a separate queue, thread factory and
     * caller-chosen sizes; the pool is returned unowned, so the caller must shut it down.
     */
    public static ThreadPoolExecutor newThreadPool(String excuctorName, int coreThreadSize, int maxThreadSize) {
        return new ThreadPoolExecutor(
                coreThreadSize,
                maxThreadSize,
                1,//超时多久没有执行任务就清理掉
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),//add another queue
                new DefaultThreadFactory(excuctorName),//add another thread factory
                new ThreadPoolExecutor.AbortPolicy()//默认的拒绝策略，直接抛出拒绝执行异常
        );
    }

    @SuppressWarnings("unchecked")
    public static <T> T createServiceWithSchedulers(Class<T> serviceClass, Scheduler subscribeScheduler, Scheduler observerScheduler) {
        OkHttpClient client = OkHttpClientProvider.INSTANCE.getBaseClient();

        // Identical to createService except that subscription and observation happen on the
        // schedulers passed in.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(NetConstants.BASE_URL)//添加前缀。这个接口灵活且支持完整地址
                .addCallAdapterFactory(CallAdapterFactory.create(subscribeScheduler, observerScheduler
                ) /* rxjava */)
                .addConverterFactory(FastJsonConverterFactory.create())
                .client(client)
                .build();

        T realService = retrofit.create(serviceClass);
        return (T) RetrofitProxy.create(serviceClass, realService);
    }

    /**
     * 按超时时间缓存OkHttpClient并创建业务接口
     */
    @SuppressWarnings("unchecked")
    public static <T> T createServiceWithTimeouts(Class<T> serviceClass, long connectTimeout, long readTimeout, long writeTimeout) {
        OkHttpClient client = null;
        // For example, timeouts 10000, 20000 and 30000 give the key "10000_20000_30000", so equal
        // timeout triples reuse one client.
        String cacheKey = connectTimeout + "_" + readTimeout + "_" + writeTimeout;
        WeakReference<OkHttpClient> rc = clientCache.get(cacheKey);
        if (rc != null) {
            // The referent may already have been collected, leaving client null and forcing a
            // rebuild below.
            client = rc.get();
        }
        if (client == null) {
            // Derived from the base client so its other settings carry over, while the new
            // Dispatcher keeps this client's concurrency limits from affecting the base client.
            client = OkHttpClientProvider.INSTANCE.getBaseClient()
                    .newBuilder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .dispatcher(new Dispatcher())
                    .build();
            //至多两个请求同时并发
            client.dispatcher().setMaxRequests(2);
            // OkHttp queues further asynchronous calls until one of the two running calls
            // finishes.
            client.dispatcher().setMaxRequestsPerHost(2);

            clientCache.put(cacheKey, new WeakReference<OkHttpClient>(client));
        }


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(NetConstants.BASE_URL)//添加前缀。这个接口灵活且支持完整地址
                .addCallAdapterFactory(CallAdapterFactory.create(Schedulers.io(), AndroidSchedulers.mainThread()) /* rxjava */)
                .addConverterFactory(FastJsonConverterFactory.create())
                .client(client)
                .build();

        T realService = retrofit.create(serviceClass);
        return (T) RetrofitProxy.create(serviceClass, realService);
    }

    public static class DefaultThreadFactory implements ThreadFactory {
        /**
         * Shared by all factories, so each new factory gets a distinct pool number in its thread
         * names.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        DefaultThreadFactory(String frefix) {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            // A prefix of "X" on the first factory yields names like "X-pool-1-thread-1".
            namePrefix = frefix + "-pool-" +
                    poolNumber.getAndIncrement() +
                    "-thread-";
        }

        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            // New threads inherit daemon status and priority from the creating thread; resetting
            // them keeps pool threads non-daemon at normal priority regardless of who triggers
            // creation.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }
}
