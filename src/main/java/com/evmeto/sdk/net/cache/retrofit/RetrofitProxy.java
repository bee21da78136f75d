package com.evmeto.sdk.net.cache.retrofit;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * A proxy of a Retrofit service interface that hands every call to the real service.
 */
public class RetrofitProxy {
    public static <T> Object create(Class<T> service, final T real) {
        return Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                try {
                    // service interfaces may be package-private, as DYNetTime.TimeApi is
                    method.setAccessible(true);
                    return method.invoke(real, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
    }
}
