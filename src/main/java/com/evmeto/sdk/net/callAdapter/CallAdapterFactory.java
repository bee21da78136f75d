package com.evmeto.sdk.net.callAdapter;

import com.evmeto.sdk.net.exceptions.ServerException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Observable;
import rx.Scheduler;

/**
 * Adapts calls to rx Observables of the converted body, subscribed on subscribeOn and observed
 * on observeOn (a null scheduler leaves that side to the caller), failing with the
 * ServerException of a non-zero envelope status.
 */
public class CallAdapterFactory extends CallAdapter.Factory {
    private final RxJavaCallAdapterFactory rxFactory;
    private final Scheduler observeOn;

    private CallAdapterFactory(Scheduler subscribeOn, Scheduler observeOn) {
        this.rxFactory = subscribeOn == null ? RxJavaCallAdapterFactory.create()
                : RxJavaCallAdapterFactory.createWithScheduler(subscribeOn);
        this.observeOn = observeOn;
    }

    public static CallAdapterFactory create(Scheduler subscribeOn, Scheduler observeOn) {
        return new CallAdapterFactory(subscribeOn, observeOn);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        final CallAdapter<Object, Object> delegate =
                (CallAdapter<Object, Object>) rxFactory.get(returnType, annotations, retrofit);
        if (delegate == null) {
            return null;
        }
        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                return delegate.responseType();
            }

            @Override
            public Object adapt(retrofit2.Call<Object> call) {
                Object adapted = delegate.adapt(call);
                if (!(adapted instanceof Observable)) {
                    return adapted;
                }
                Observable<?> observable = ((Observable<?>) adapted).onErrorResumeNext(CallAdapterFactory::unwrap);
                return observeOn == null ? observable : observable.observeOn(observeOn);
            }
        };
    }

    /** The converter can throw only IOExceptions: a server error travels as their cause. */
    private static <T> Observable<T> unwrap(Throwable e) {
        if (e instanceof IOException && e.getCause() instanceof ServerException) {
            return Observable.error(e.getCause());
        }
        return Observable.error(e);
    }
}
