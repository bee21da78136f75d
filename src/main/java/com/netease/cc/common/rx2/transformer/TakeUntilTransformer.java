/*
 * Cuts off any RxJava stream type once a Boolean BehaviorSubject emits true, so one flag can stop
 * many subscriptions. The factory filters the subject down to true values, and each apply overload
 * adapts that trigger to the matching source type. Because a BehaviorSubject replays its latest
 * value, a subject already holding true stops a stream as soon as it is subscribed.
 */
package com.netease.cc.common.rx2.transformer;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.BehaviorSubject;

import org.reactivestreams.Publisher;

import com.netease.cc.common.rx2.ResponseTransforms;

public final class TakeUntilTransformer<T> implements ComposableTransformer<T> {

    /** 值为false时不触发 */
    private static Predicate<Boolean> TRUE_PREDICATE = input -> input;

    private Observable<Boolean> trigger;

    private TakeUntilTransformer(Observable<Boolean> trigger) {
        this.trigger = trigger;
    }

    @Override
    public CompletableSource apply(Completable upstream) {
        // Whichever source terminates first wins: a true trigger becomes a CancellationException
        // error, otherwise the upstream's own completion or error passes through.
        return Completable.ambArray(upstream, trigger.flatMapCompletable(ResponseTransforms.CANCELLED_ERROR));
    }

    @Override
    public Publisher<T> apply(Flowable<T> upstream) {
        return upstream.takeUntil(trigger.toFlowable(BackpressureStrategy.LATEST));
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.takeUntil(trigger);
    }

    @Override
    public MaybeSource<T> apply(Maybe<T> upstream) {
        return upstream.takeUntil(trigger.firstElement());
    }

    @Override
    public SingleSource<T> apply(Single<T> upstream) {
        return upstream.takeUntil(trigger.firstOrError());
    }


    public static <T> TakeUntilTransformer<T> create(BehaviorSubject<Boolean> behaviorSubject) {
        return new TakeUntilTransformer<T>(behaviorSubject.filter(TRUE_PREDICATE));
    }


}
