/*
 * Keeps an insertion-ordered table of controllers keyed by id, links each registered controller
 * back to this manager, and passes reset and code-change calls to them in registration order. It
 * also runs actions on the Android main thread. runOnMain runs the action inline when already on
 * the main looper and otherwise posts it through a main-looper Handler created on first use.
 * runDelayed always posts with a one-second delay. Both reject a null action or a null host and
 * log a warning instead. init is an empty hook; RoomControllerManager overrides it to fill the
 * table.
 */
package com.netease.ccrlsdk.live.roomcontrollers.base;

import android.os.Handler;
import android.os.Looper;

import com.netease.cc.common.log.CLog;
import com.netease.cc.constants.api.LogConstants;
import com.netease.cc.utils.text.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 控制器管理类
 */
public class ControllerManager<C extends RoomController> {
    /**
     * 控制器表
     */
    protected Map<String, C> controllers = new LinkedHashMap<>();

    /**
     * 管理器宿主
     */
    protected ControllerHost host = null;

    /**
     * UI handler
     */
    protected Handler handler;

    /**
     * With a null host, checkRunnable rejects every action passed to runOnMain and runDelayed.
     */
    public ControllerManager(ControllerHost host) {
        super();
        this.host = host;
    }

    /**
     * 管理器宿主
     */
    public final ControllerHost getHost() {
        return this.host;
    }

    /**
     * 注册控制器
     * @param ctrlId controller id
     * @param ctrl controller
     */
    protected final boolean registerController(String ctrlId, C ctrl) {
        // Re-registering an existing id replaces the earlier controller but keeps its original
        // place in iteration order, since LinkedHashMap keeps insertion order on re-insert; the
        // method always returns true.
        this.controllers.put(ctrlId, ctrl);
        // This back-reference is how a controller reaches sibling controllers, the host and
        // runOnMain.
        ctrl.manager = this;
        return true;
    }

    /**
     * 查找控制器
     * @param ctlId controller id
     * @return Controller
     */
    public final C findController(String ctlId) {
        // Null or empty ids return null without a map lookup; an unknown id also yields null.
        return StringUtil.isNullOrEmpty(ctlId)? null: this.controllers.get(ctlId);
    }

    /**
     * 重置所有控制器
     */
    public final void resetControllers()
    {
        // Controllers are reset in the order they were registered.
        for (C controller : this.controllers.values()) {
            controller.onReset();
        }
    }

    public final void releaseAll()
    {
        for (C controller : this.controllers.values()) {
        }
    }

    /**
     * 分发code给所有controller
     * @param code code
     */
    public final void dispatchCode(int code)
    {
        for (C controller : this.controllers.values()) {
            controller.onCodeChanged(code);
        }
    }

    /**
     * 在主线程执行，非主线程时post到主线程
     * @param action action
     */
    public final void runOnMain(final Runnable action) {
        if (!this.checkRunnable(action))
            return;
        // Comparing loopers detects the main thread: there the call stays synchronous, while other
        // threads get the action queued for later on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            // The handler is shared with runDelayed; RoomControllerManager.dispatchExit removes
            // its pending callbacks.
            if (this.handler == null) {
                this.handler = new Handler(Looper.getMainLooper());
            }
            this.handler.post(action);
        }
    }

    /**
     * 在主线程延迟1秒执行
     */
    public final void runDelayed(final Runnable action) {
        if (!this.checkRunnable(action))
            return;
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }
        // Unlike runOnMain, this always posts, even from the main thread; e.g. an action passed at
        // time t runs no earlier than t + 1000 ms.
        this.handler.postDelayed(action, 1000);
    }

    /**
     * Gate used by runOnMain and runDelayed: returns false with a warning for a null action or a
     * null host, true otherwise.
     */
    private boolean checkRunnable(Runnable action) {
        if (action == null) {
            CLog.w(LogConstants.CONTROL, "%s action can't be null!", this.getClass().getSimpleName());
            return false;
        }
        if (this.host == null) {
            CLog.w(LogConstants.CONTROL, "%s getControllerMgrHost() can't be null!", this.getClass().getSimpleName());
            return false;
        }
        return true;
    }

    /**
     * RoomControllerManager overrides this to register its controllers, so it has to run before
     * any dispatch reaches a controller.
     */
    public void init()
    {}

}
