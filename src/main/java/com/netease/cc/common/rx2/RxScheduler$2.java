package com.netease.cc.common.rx2;

import com.netease.cc.common.log.CLog;

import io.reactivex.functions.Consumer;

/** Global Rx error handler: errors with no subscriber to take them are logged, not thrown. */
public final class RxScheduler$2 implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) {
        CLog.e("RxScheduler", "undeliverable rx error", throwable);
    }
}
