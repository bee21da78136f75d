package com.netease.ccrlsdk.live.roomcontrollers.base;

import android.content.Intent;
import android.view.View;

import com.netease.ccrlsdk.live.model.RecordLiveParam;

/**
 * 房间控制器
 */
public abstract class RoomController<M extends ControllerManager> {
    /**
     * 控制器管理器
     */
    public M manager = null;

    /**
     * Returns null until registerController has set manager, and also for an unknown or empty id.
     */
    protected RoomController findController(String ctlId) {
        if (manager == null) {
            return null;
        }
        return this.manager.findController(ctlId);
    }

    /**
     * Dropped silently while unregistered; otherwise the manager runs it inline on the main thread
     * or posts it there.
     */
    protected final void runOnMain(Runnable action) {
        if (manager != null) {
            manager.runOnMain(action);
        }
    }

    /**
     * Null before registration, and null again once RoomControllerManager.dispatchExit has cleared
     * the host.
     */
    public final ControllerHost getHost() {
        if (manager == null) {
            return null;
        }
        return manager.getHost();
    }

    /**
     * CODE变更
     * @param code code
     */
    public void onCodeChanged(int code)
    {}

    /**
     * 进入直播间
     * @param intent: activity intent
     * @param param
     */
    public void onStart(Intent intent, RecordLiveParam param)
    {}

    /**
     * 退出直播间
     * @param intent: activity intent
     * @param fromHome
     */
    public void onExit(Intent intent, boolean fromHome)
    {}

    /**
     * View创建
     * @param view 当前页面主View
     */
    public void onViewCreated(View view)
    {}

    /**
     * 可见性变更
     * @param visible 是否可见
     */
    public void onVisibilityChanged(boolean visible)
    {}

    /**
     * View移除
     * @param view removed
     */
    public void onViewRemoved(View view)
    {}

    /**
     * 准备
     */
    public void onPrepare()
    {}

    /**
     * 重置
     */
    public void onReset()
    {}

    /**
     * 直播链式调用开始
     */
    public void onLiveChainStart()
    {}

    /**
     * 直播链式调用结束
     */
    public void onLiveChainEnd()
    {}

    /**
     * 进入直播间回调
     */
    public void onEnterRoom()
    {}
}
