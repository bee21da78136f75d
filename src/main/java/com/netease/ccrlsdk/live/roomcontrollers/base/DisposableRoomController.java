/*
 * Couples a DisposableManager to the controller lifecycle: it is marked not disposed after the
 * parent's onStart runs and marked disposed after the parent's onExit, so its state follows each
 * start and exit.
 */
package com.netease.ccrlsdk.live.roomcontrollers.base;

import android.content.Intent;

import com.netease.cc.common.rx2.DisposableManager;
import com.netease.ccrlsdk.live.model.RecordLiveParam;

/**
 * 可携带Disposable的Controller
 */

public abstract class DisposableRoomController extends RoomControllerGroup {
    /**
     * RxJava相关的、并且与Controller生命周期一致的
     */
    private DisposableManager disposables = new DisposableManager();

    @Override
    public void onStart(Intent intent, RecordLiveParam param) {
        super.onStart(intent, param);
        this.disposables.setDisposed(false);
    }

    @Override
    public void onExit(Intent intent, boolean fromHome) {
        super.onExit(intent, fromHome);
        // 取消所有Disposable
        this.disposables.setDisposed(true);
    }
}
