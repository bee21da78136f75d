/*
 * Builds and drives the controllers of one live-room session. init records this instance as the
 * static current manager and registers either the voice controller or the video-live set, plus a
 * state controller in both cases. The dispatch methods forward lifecycle and view callbacks to
 * every controller in registration order. The manager subscribes itself to the event bus on
 * construction and relays EnterRoomEvent and LiveChainEvent to the controllers on the main thread.
 * dispatchExit tears down: after the controllers' onExit it unsubscribes, drops pending
 * main-thread callbacks, empties the table and clears host and current, so later dispatches reach
 * no controller and runOnMain refuses actions.
 */
package com.netease.ccrlsdk.live.roomcontrollers.base;

import android.content.Intent;
import android.view.View;

import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.ccrlsdk.live.activity.LiveEndActivity;
import com.netease.ccrlsdk.live.model.EnterRoomEvent;
import com.netease.ccrlsdk.live.model.LiveChainEvent;
import com.netease.ccrlsdk.live.model.RecordLiveParam;
import com.netease.ccrlsdk.live.roomcontrollers.RoomOpenLiveTipController;
import com.netease.ccrlsdk.live.roomcontrollers.RoomUploadSpeedController;
import com.netease.ccrlsdk.live.roomcontrollers.RoomViewerNumController;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.FloatWinController;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.RoomChatController;
import com.netease.ccrlsdk.live.roomcontrollers.state.RoomStateController;
import com.netease.ccrlsdk.live.roomcontrollers.voice.OpenLiveController;
import com.netease.ccrlsdk.live.roomcontrollers.voice.StartVoiceLiveController;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直播间控制器管理类
 */
public final class RoomControllerManager extends ControllerManager<RoomControllerGroup> {
    /**
     * Read only by init, so it must be assigned before init runs; changing it later does not alter
     * the registered controllers.
     */
    public int mode;
    private boolean initialized = false;
    /** The manager of the running live service (null while none runs), for the game's getLiveInfo. */
    private static RoomControllerManager current;

    public RoomControllerManager(ControllerHost host) {
        super(host);
        // From construction until dispatchExit unregisters it, the manager receives bus events and
        // relays them.
        EventBusHelper.register(this);
    }

    @Override
    public final void init() {
        // Set before registration so the static isLiving can find this manager; an init on another
        // instance replaces it.
        current = this;
        // mode为2时为语音直播
        if (mode == 2) {
            // isLiving looks up this id and the open-live id by exact string, so the ids must stay
            // in step with it.
            this.registerController("roomcontrollers.StartVoiceLiveController", new StartVoiceLiveController());
        } else {
            this.registerController("roomcontrollers.RoomOpenLiveController", new OpenLiveController());
            this.registerController("roomcontrollers.FloatWindowController", new FloatWinController());
            this.registerController("roomcontrollers.RoomMsgController", new RoomChatController());
            this.registerController("roomcontrollers.RoomViewerController", new RoomViewerNumController());
            this.registerController("roomcontrollers.RoomNetworkController", new RoomUploadSpeedController());
            this.registerController("roomcontrollers.RoomShareController", new RoomOpenLiveTipController());
        }
        // Registered last in both modes, so it receives every dispatch after the mode-specific
        // controllers.
        this.registerController("roomcontrollers.RoomStateController", new RoomStateController());
    }

    public final void dispatchStart(Intent intent, RecordLiveParam param) {
        // StartVoiceLiveController subscribes to the bus in its onStart, so its event handlers are
        // live only after this dispatch.
        for (RoomController controller : this.controllers.values()) {
            controller.onStart(intent, param);
        }
    }

    public final void dispatchExit(Intent intent, boolean fromHome) {
        // Controllers exit first, while the host and table are still set, so they can still reach
        // both during onExit.
        for (RoomController controller : this.controllers.values()) {
            controller.onExit(intent, fromHome);
        }
        EventBusHelper.unregister(this);
        if (this.handler != null) {
            // A null token removes every pending runOnMain and runDelayed callback of this
            // handler.
            this.handler.removeCallbacksAndMessages(null);
        }
        this.controllers.clear();
        this.host = null;
        // Clearing the static reference makes isLiving return false from here on.
        current = null;
    }

    /** Whether the running live's controller (voice or video) is living. */
    public static boolean isLiving() {
        // Copying the static into a local keeps the null check and the lookups on the same
        // instance even if current is cleared meanwhile.
        RoomControllerManager manager = current;
        if (manager == null) {
            return false;
        }
        StartVoiceLiveController voice = (StartVoiceLiveController) manager.findController("roomcontrollers.StartVoiceLiveController");
        OpenLiveController video = (OpenLiveController) manager.findController("roomcontrollers.RoomOpenLiveController");
        // init registers at most one of these two, so the voice controller decides when present,
        // otherwise the open-live one; with neither, the result is false.
        return voice != null ? voice.isLiving() : video != null && video.isLiving();
    }

    public final void dispatchPreview() {
        for (RoomController controller : this.controllers.values()) {
        }
    }


    public final void dispatchPause() {
        for (RoomController controller : this.controllers.values()) {
        }
    }

    public final void dispatchViewCreated(View view) {
        for (RoomController controller : this.controllers.values()) {
            controller.onViewCreated(view);
        }
    }

    public final void dispatchViewRemoved(View view) {
        for (RoomController controller : this.controllers.values()) {
            controller.onViewRemoved(view);
        }
    }

    public final void dispatchVisibility(boolean visible) {
        for (RoomController controller : this.controllers.values()) {
            controller.onVisibilityChanged(visible);
        }
    }

    public final void dispatchResume() {
        for (RoomController controller : this.controllers.values()) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(EnterRoomEvent e) {
        // Only id 1 is relayed; other ids are ignored.
        if (e.id == 1) {
            for (RoomControllerGroup controller : this.controllers.values()) {
                controller.onEnterRoom();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(LiveChainEvent e) {
        // id 1 starts the live chain on every controller and id 4 ends it;
        // StartVoiceLiveController begins its voice ticket fetch on the end call; other ids do
        // nothing.
        if (e.id == 1) {
            for (RoomControllerGroup controller : this.controllers.values()) {
                controller.onLiveChainStart();
            }
        } else if (e.id == 4) {
            for (RoomControllerGroup controller : this.controllers.values()) {
                controller.onLiveChainEnd();
            }
        }
    }

    /**
     * StartVoiceLiveController.finishLive calls this, so after a stop every controller, the caller
     * included, gets onPrepare.
     */
    public final void dispatchPrepare() {
        for (RoomControllerGroup controller : this.controllers.values()) {
            controller.onPrepare();
        }
    }

    /** Shows the live end page (the activity form, like the other SDK screens). */
    public final void onShowEndActivity() {
        // Started from the application context, so no activity has to be on top.
        LiveEndActivity.start(AppContextHolder.getApplication());
    }

    public final void dispatchDestroy() {
        for (RoomController controller : this.controllers.values()) {
        }
    }
}
