/*
 * Base for agents that hold a listener list and forward calls to it.
 */
package com.evmeto.livesdk.eventcallback.agent;

import com.evmeto.livesdk.eventcallback.DYBaseCallback;
import com.evmeto.livesdk.eventcallback.DYEventCallbackManager;

import java.util.List;

/**
 * @describe 这里持有所有的注册的回调类
 */
public abstract class DYBaseCallbackAgent<T extends DYBaseCallback> {

    protected List<T> agent;

    public DYBaseCallbackAgent(List<T> agent) {

        this.agent = agent;

        // Only an agent with a list is saved, so that removeAllCallback can later null its list.
        if (agent != null) {
            DYEventCallbackManager.getInstance().saveAgent(this);
        }

    }

    /**
     * False for both a null and an empty list, so dispatch methods then do nothing.
     */
    protected boolean checkNoNull() {

        return agent != null && agent.size() > 0;

    }

    public void resetData(){
        this.agent = null;
    }

}
