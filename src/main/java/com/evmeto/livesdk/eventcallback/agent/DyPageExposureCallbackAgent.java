/*
 * Forwards page resume and pause events, with their page tag, to every registered
 * DyPageExposureCallback. It does this through a static cached agent that getInstance rebuilds
 * once its list is null.
 */
package com.evmeto.livesdk.eventcallback.agent;

import com.evmeto.livesdk.eventcallback.DYEventCallbackManager;
import com.evmeto.livesdk.eventcallback.DyPageExposureCallback;

import java.util.ArrayList;
import java.util.List;

public class DyPageExposureCallbackAgent extends DYBaseCallbackAgent<DyPageExposureCallback> implements DyPageExposureCallback {


    private static DyPageExposureCallbackAgent mAgent;



    public DyPageExposureCallbackAgent(List<DyPageExposureCallback> agent) {
        super(agent);
    }



    @Override
    public void onResume(int pageTag) {
        if (checkNoNull()) {
            // The copy shields the loop from listeners registering or unregistering during
            // dispatch.
            for (DyPageExposureCallback callback : new ArrayList<>(agent)) {
                callback.onResume(pageTag);
            }
        }
    }

    @Override
    public void onPause(int pageTag) {
        if (checkNoNull()) {
            for (DyPageExposureCallback callback : new ArrayList<>(agent)) {
                callback.onPause(pageTag);
            }
        }
    }

    public static DyPageExposureCallbackAgent getInstance() {

        if (mAgent == null || mAgent.agent == null) {
            // Example: with no listener registered yet, the lookup gives null, so this agent
            // dispatches nothing and the next call builds another.
            mAgent = new DyPageExposureCallbackAgent(findTargetCallback());
        }

        return mAgent;
    }


    private static List<DyPageExposureCallback> findTargetCallback() {

        return (ArrayList<DyPageExposureCallback>) DYEventCallbackManager.getInstance().findCallBack(DyPageExposureCallback.class);

    }
}
