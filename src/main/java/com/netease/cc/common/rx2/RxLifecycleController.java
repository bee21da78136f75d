package com.netease.cc.common.rx2;

import io.reactivex.subjects.BehaviorSubject;

/** Emits the destroyed flag; work bound with TakeUntilTransformer ends when it turns true. */
public class RxLifecycleController {

    public final BehaviorSubject<Boolean> lifecycleSubject = BehaviorSubject.createDefault(false);

    public void setDestroyed(boolean destroyed) {
        lifecycleSubject.onNext(destroyed);
    }
}
