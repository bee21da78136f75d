/*
 * Forwards player events to every DyPlayerViewCallBack in the manager's list for that type.
 * getInstance caches one agent in a static field and replaces it whenever its list is null.
 * Callers should therefore fetch the agent through getInstance each time rather than keep a
 * reference. An agent kept across removeAllCallback has a null list and silently drops every
 * event.
 */
package com.evmeto.livesdk.eventcallback.agent;

import com.evmeto.livesdk.eventcallback.DYEventCallbackManager;
import com.evmeto.livesdk.eventcallback.DyPlayerViewCallBack;
import com.evmeto.livesdk.eventcallback.PlayerState;

import java.util.ArrayList;
import java.util.List;

public class DyPlayerViewCallBackAgent  extends DYBaseCallbackAgent<DyPlayerViewCallBack> implements DyPlayerViewCallBack {


    /**
     * Shared by all callers; it is replaced, not cleared, when its list is null.
     */
    private static DyPlayerViewCallBackAgent mAgent;


    /**
     * Private, so instances come only from getInstance; a non-null list also saves the agent in
     * the manager.
     */
    private DyPlayerViewCallBackAgent(List<DyPlayerViewCallBack> agent) {
        super(agent);
    }



    @Override
    public void onOpenSuccess() {
        if(checkNoNull()){
            // This loops over a copy of the manager's list, so adding or removing a
            // DyPlayerViewCallBack inside a callback does not disturb the loop.
            for (DyPlayerViewCallBack dyPlayerViewCallBack : new ArrayList<>(agent)) {
                dyPlayerViewCallBack.onOpenSuccess();
            }
        }
    }

    @Override
    public void onOpenFailed() {
        // As in every dispatch here, nothing happens when the list is null or empty.
        if(checkNoNull()){
            for (DyPlayerViewCallBack dyPlayerViewCallBack : new ArrayList<>(agent)) {
                dyPlayerViewCallBack.onOpenFailed();
            }
        }
    }

    @Override
    public void onEnterFullScreen() {
        if(checkNoNull()){
            for (DyPlayerViewCallBack dyPlayerViewCallBack : new ArrayList<>(agent)) {
                dyPlayerViewCallBack.onEnterFullScreen();
            }
        }
    }

    @Override
    public void onExistFullScreen() {
        if(checkNoNull()){
            for (DyPlayerViewCallBack dyPlayerViewCallBack : new ArrayList<>(agent)) {
                dyPlayerViewCallBack.onExistFullScreen();
            }
        }
    }

    @Override
    public void onMute() {
        if(checkNoNull()){
            for (DyPlayerViewCallBack dyPlayerViewCallBack : new ArrayList<>(agent)) {
                dyPlayerViewCallBack.onMute();
            }
        }
    }

    @Override
    public void onUnMute() {
        if(checkNoNull()){
            for (DyPlayerViewCallBack dyPlayerViewCallBack : new ArrayList<>(agent)) {
                dyPlayerViewCallBack.onUnMute();
            }
        }
    }

    @Override
    public void onShowDanMu() {
        if(checkNoNull()){
            for (DyPlayerViewCallBack dyPlayerViewCallBack : new ArrayList<>(agent)) {
                dyPlayerViewCallBack.onShowDanMu();
            }
        }
    }

    @Override
    public void onHideDanMu() {
        if(checkNoNull()){
            for (DyPlayerViewCallBack dyPlayerViewCallBack : new ArrayList<>(agent)) {
                dyPlayerViewCallBack.onHideDanMu();
            }
        }
    }

    @Override
    public void onClose() {
        if(checkNoNull()){
            // onClose reaches listeners like the other events do; it does not reset the agent or
            // its list.
            for (DyPlayerViewCallBack dyPlayerViewCallBack : new ArrayList<>(agent)) {
                dyPlayerViewCallBack.onClose();
            }
        }
    }

    @Override
    public void setCurrentPlayerState(PlayerState playerState) {

    }


    private static List<DyPlayerViewCallBack> findTargetCallback() {

        // The cast keeps the manager's list object itself, or null when the type has no list.
        return (ArrayList<DyPlayerViewCallBack>) DYEventCallbackManager.getInstance().findCallBack(DyPlayerViewCallBack.class);

    }

    public static DyPlayerViewCallBackAgent getInstance() {

        // Example: a first call with two listeners registered builds an agent over their list.
        // After removeAllCallback that list is null, so the next call looks the list up again.
        if (mAgent == null || mAgent.agent == null) {
            mAgent = new DyPlayerViewCallBackAgent(findTargetCallback());
        }

        return mAgent;
    }
}
