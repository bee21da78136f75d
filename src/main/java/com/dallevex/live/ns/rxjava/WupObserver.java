package com.dallevex.live.ns.rxjava;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of one network call: subclasses take the reply in onNext and the failure in onError.
 */
public abstract class WupObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
    }
}
