package com.netease.cc.common.rx2;

import com.netease.cc.common.log.CLog;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public final class RxScheduler {

    /** Runs the callable on the io scheduler and delivers on the main thread. */
    public static <T> Observable<T> fromCallable(Callable<T> callable) {
        return Observable.fromCallable(callable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Runs the callable on the io scheduler. */
    public static <T> Observable<T> runAsync(Callable<T> callable) {
        return Observable.fromCallable(callable).subscribeOn(Schedulers.io());
    }

    /** Global Rx error handler: errors with no subscriber to take them are logged, not thrown. */
    public static final class UndeliverableErrorLogger implements Consumer<Throwable> {

        @Override
        public void accept(Throwable throwable) {
            CLog.e("RxScheduler", "undeliverable rx error", throwable);
        }
    }
}
