/*
 * Fans SDK initialization success or failure out to every registered SdkInitCallback, through a
 * static agent that getInstance creates on demand.
 */
package com.evmeto.livesdk.eventcallback.agent;

import com.evmeto.livesdk.eventcallback.DYEventCallbackManager;
import com.evmeto.livesdk.eventcallback.SdkInitCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe sdk初始化的代理类
 */
public class DySdkInitCallbackAgent extends DYBaseCallbackAgent<SdkInitCallback> implements SdkInitCallback {

    private final static String TAG = "SdkInitCallbackAgent";

    /**
     * Rebuilt by getInstance when null, or when removeAllCallback has nulled its list.
     */
    private static DySdkInitCallbackAgent mAgent;


    /**
     * Private. With listeners, the super constructor also records the instance so
     * removeAllCallback() can reset it.
     */
    private DySdkInitCallbackAgent(List<SdkInitCallback> sdkInitCallbacks) {

        super(sdkInitCallbacks);

    }

    @Override
    public void initSuccess() {
        if (checkNoNull()) {
            // A copy is looped so that listeners may unregister during the callback.
            for (SdkInitCallback sdkInitCallback : new ArrayList<>(agent)) {
                sdkInitCallback.initSuccess();
            }
        }
    }

    @Override
    public void initFailed() {
        if (checkNoNull()) {
            for (SdkInitCallback sdkInitCallback : new ArrayList<>(agent)) {
                sdkInitCallback.initFailed();
            }
        }
    }



    public static DySdkInitCallbackAgent getInstance() {

        // If initSuccess fires before any SdkInitCallback registers, the lookup returns null and
        // that event reaches no one. A later registration is seen on the next getInstance.
        if (mAgent == null || mAgent.agent == null) {
            mAgent = new DySdkInitCallbackAgent(findTargetCallback());
        }

        return mAgent;
    }


    private static List<SdkInitCallback> findTargetCallback() {

        return (ArrayList<SdkInitCallback>) DYEventCallbackManager.getInstance().findCallBack(SdkInitCallback.class);

    }


}
