/*
 * Collects subscriptions in one CompositeDisposable so they can all be disposed together.
 */
package com.netease.cc.common.rx2;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/** Holds subscriptions; setDisposed(true) disposes them, setDisposed(false) starts a fresh set. */
public class DisposableManager {

    private CompositeDisposable disposables = new CompositeDisposable();

    public void add(Disposable disposable) {
        disposables.add(disposable);
    }

    public void setDisposed(boolean disposed) {
        if (disposed) {
            disposables.dispose();
        } else if (disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
    }
}
