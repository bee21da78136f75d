/*
 * Observer whose callbacks do nothing except onError, which logs a warning through CLog with the
 * throwable.
 */
package com.netease.cc.common.rx2;

import com.netease.cc.common.log.CLog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** Observer with empty defaults; errors are logged unless overridden. */
public class ResultObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        // This resolves to the overload that takes a Throwable, so the stack trace is passed along
        // rather than used as a format argument.
        CLog.w("ResultObserver", "onError", e);
    }

    @Override
    public void onComplete() {
    }
}
