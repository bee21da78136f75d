/*
 * Bundles the RxJava 2 transformer interfaces so one instance can be passed to compose() on
 * Completable, Flowable, Maybe, Observable and Single alike.
 */
package com.netease.cc.common.rx2.transformer;

import io.reactivex.CompletableTransformer;
import io.reactivex.FlowableTransformer;
import io.reactivex.MaybeTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.SingleTransformer;

public interface ComposableTransformer<T> extends CompletableTransformer, FlowableTransformer<T, T>, MaybeTransformer<T, T>,
        ObservableTransformer<T, T>, SingleTransformer<T, T> {

}
