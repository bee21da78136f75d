package com.netease.ccrlsdk.auth.zhimaauth;

import android.app.Activity;

import com.netease.cc.common.log.CLog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public final class RealNameAuthHelper$1 implements Observer {

    final Activity activity;

    final RealNameAuthHelper.AuthFailureTask task;

    final Runnable runnable;

    public RealNameAuthHelper$1(Activity activity, RealNameAuthHelper.AuthFailureTask task, Runnable runnable) {
        this.activity = activity;
        this.task = task;
        this.runnable = runnable;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object o) {
        CLog.i("TAG_REAL_NAME", "checkAuthAndOpenLive checkAuthState onNext");
        RealNameAuthHelper.startAuth(activity, task, runnable);
    }

    @Override
    public void onError(Throwable e) {
        CLog.e("TAG_REAL_NAME", "checkAuthAndOpenLive checkAuthState onError");
        task.message = "检查实名状态超时，请重试";
        task.run();
    }

    @Override
    public void onComplete() {
    }
}
