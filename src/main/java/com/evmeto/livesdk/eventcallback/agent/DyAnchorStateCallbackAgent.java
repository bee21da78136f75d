package com.evmeto.livesdk.eventcallback.agent;

import com.evmeto.livesdk.eventcallback.DYEventCallbackManager;
import com.evmeto.livesdk.eventcallback.DyAnchorStateCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends each anchor-state event to every registered DyAnchorStateCallback in registration order.
 * With no listeners each call does nothing.
 */
public class DyAnchorStateCallbackAgent extends DYBaseCallbackAgent<DyAnchorStateCallback> implements DyAnchorStateCallback {

    private static DyAnchorStateCallbackAgent mAgent;

    private DyAnchorStateCallbackAgent(List<DyAnchorStateCallback> dyBaseCallbackList) {
        super(dyBaseCallbackList);
    }

    /**
     * A new agent is built when none exists or its list is null, which happens after
     * removeAllCallback() or an empty lookup. A rebuild that finds listeners also adds the agent
     * to the manager.
     */
    public static DyAnchorStateCallbackAgent getInstance() {

        if (mAgent == null || mAgent.agent == null) {
            mAgent = new DyAnchorStateCallbackAgent(findTargetCallback());
        }

        return mAgent;
    }


    private static List<DyAnchorStateCallback> findTargetCallback() {

        // Unchecked cast. This is the manager's own list, so listeners added to it later are seen
        // without a rebuild; it is null when none is registered.
        return (ArrayList<DyAnchorStateCallback>) DYEventCallbackManager.getInstance().findCallBack(DyAnchorStateCallback.class);

    }

    @Override
    public void onStartBroadClick() {
        if (checkNoNull()) {
            // This loops over a copy of the shared list, so registering or removing a listener of
            // this type inside a callback does not disturb the loop.
            for (DyAnchorStateCallback callback : new ArrayList<>(agent)) {
                callback.onStartBroadClick();
            }
        }
    }

    @Override
    public void onStartBroadCastSuccess() {
        if (checkNoNull()) {
            for (DyAnchorStateCallback callback : new ArrayList<>(agent)) {
                callback.onStartBroadCastSuccess();
            }
        }
    }

    @Override
    public void onStartBroadFailed() {
        if (checkNoNull()) {
            for (DyAnchorStateCallback callback : new ArrayList<>(agent)) {
                callback.onStartBroadFailed();
            }
        }
    }

    @Override
    public void onAnchorPause(boolean isFront) {
        if (checkNoNull()) {
            for (DyAnchorStateCallback callback : new ArrayList<>(agent)) {
                callback.onAnchorPause(isFront);
            }
        }
    }

    @Override
    public void onAnchorMute(boolean isMute) {
        if (checkNoNull()) {
            for (DyAnchorStateCallback callback : new ArrayList<>(agent)) {
                callback.onAnchorMute(isMute);
            }
        }
    }

    @Override
    public void onAnchorEndBroadCast() {
        if (checkNoNull()) {
            for (DyAnchorStateCallback callback : new ArrayList<>(agent)) {
                callback.onAnchorEndBroadCast();
            }
        }
    }
}
