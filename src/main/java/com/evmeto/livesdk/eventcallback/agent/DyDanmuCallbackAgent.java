/*
 * Forwards each danmu event to every DyDanmuCallback registered with the manager. getInstance
 * caches one agent in a static field. It rebuilds that agent whenever the agent's list is null,
 * which happens after removeAllCallback or when no listener existed at lookup time.
 */
package com.evmeto.livesdk.eventcallback.agent;

import com.evmeto.livesdk.eventcallback.DYEventCallbackManager;
import com.evmeto.livesdk.eventcallback.DyDanmuCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DyDanmuCallbackAgent extends DYBaseCallbackAgent<DyDanmuCallback> implements DyDanmuCallback {


    private static DyDanmuCallbackAgent mAgent;



    /**
     * Public, unlike the constructors of the other agents shown; a non-null list also registers
     * the new agent with the manager.
     */
    public DyDanmuCallbackAgent(List<DyDanmuCallback> agent) {
        super(agent);
    }




    @Override
    public void onConnectSuccess() {
        if (checkNoNull()) {
            // Iterates a copy because the list is the manager's own, so a listener unregistering
            // itself during the call does not break the loop.
            for (DyDanmuCallback callback : new ArrayList<>(agent)) {
                callback.onConnectSuccess();
            }
        }
    }

    @Override
    public void onConnectFailed(int retryTimes, String msg, Throwable t) {
        if (checkNoNull()) {
            for (DyDanmuCallback callback : new ArrayList<>(agent)) {
                callback.onConnectFailed(retryTimes, msg, t);
            }
        }
    }

    @Override
    public void onReceiverMsg(HashMap<String, String> messageMap) {
        if (checkNoNull()) {
            for (DyDanmuCallback callback : new ArrayList<>(agent)) {
                callback.onReceiverMsg(messageMap);
            }
        }
    }

    public static DyDanmuCallbackAgent getInstance() {

        if (mAgent == null || mAgent.agent == null) {
            mAgent = new DyDanmuCallbackAgent(findTargetCallback());
        }

        return mAgent;
    }


    private static List<DyDanmuCallback> findTargetCallback() {

        return (ArrayList<DyDanmuCallback>) DYEventCallbackManager.getInstance().findCallBack(DyDanmuCallback.class);

    }
}
