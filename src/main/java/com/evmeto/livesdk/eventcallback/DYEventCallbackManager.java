/*
 * Keeps one process-wide registry from each listener interface to the listeners registered for it.
 * Agents fetch a list with findCallBack and keep that same list object, so later registrations of
 * that type reach them. removeAllCallback empties the registry and nulls each saved agent's list,
 * so each agent rebuilds on its next getInstance.
 */
package com.evmeto.livesdk.eventcallback;

import com.evmeto.livesdk.eventcallback.agent.DYBaseCallbackAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @describe 回调入口
 */
public class DYEventCallbackManager {

    private ConcurrentHashMap<Class, ArrayList<DYBaseCallback>> callbackHashMap;
    private List<DYBaseCallbackAgent> agents;

    public static DYEventCallbackManager getInstance() {
        return HOLDER.INSTANCE;
    }

    private DYEventCallbackManager() {
        callbackHashMap = new ConcurrentHashMap<>();
        agents = new ArrayList<>();
    }


    /**
     * The key is taken from the listener's class: the first interface extending DYBaseCallback that
     * the class or its nearest superclass declares.
     */
    public void registerCallback(DYBaseCallback dyBaseCallback) {

        // A null listener throws NullPointerException here from getClass(). Registering the same
        // listener twice stores it twice, and it is then notified twice.
        Class targetClass = getCallbackClass(dyBaseCallback);

        if (!callbackHashMap.containsKey(targetClass)) {

            callbackHashMap.put(targetClass, new ArrayList<>());

        }

        callbackHashMap.get(targetClass).add(dyBaseCallback);
    }

    public void unRegisterCallback(DYBaseCallback dyBaseCallback) {
        Class targetClass = getCallbackClass(dyBaseCallback);

        if (callbackHashMap.containsKey(targetClass)) {

            ArrayList<DYBaseCallback> list = callbackHashMap.get(targetClass);

            if (list.contains(dyBaseCallback)) {
                // ArrayList.remove drops only the first match, so a listener registered twice
                // needs two unregister calls.
                list.remove(dyBaseCallback);
            }

        }
    }

    public void removeAllCallback() {

        callbackHashMap.clear();

        for(int i = 0;i<agents.size();i++){

            agents.get(i).resetData();

        }

        agents.clear();
    }

    /**
     * Returns the registry's own list, not a copy, or null when nothing of that type was ever
     * registered.
     */
    public ArrayList<? extends DYBaseCallback> findCallBack(Class targetClass) {
        return callbackHashMap.get(targetClass);
    }

    public void saveAgent(DYBaseCallbackAgent agent) {
        agents.add(agent);
    }

    /**
     * Searches the class, then its superclasses, for a declared interface extending DYBaseCallback.
     */
    private Class getCallbackClass(DYBaseCallback dyBaseCallback) {
        Class cls = dyBaseCallback.getClass();

        while (cls != null) {
            // Example: for a class declaring Runnable and SdkInitCallback, Runnable is skipped and
            // SdkInitCallback.class is returned. A subclass that declares no interfaces falls
            // through to its superclass.
            Class[] handleClassList = cls.getInterfaces();
            for (Class handleClass : handleClassList) {
                if (DYBaseCallback.class.isAssignableFrom(handleClass)) {
                    return handleClass;
                }
            }
            cls = cls.getSuperclass();
        }

        return DYBaseCallback.class;

    }

    private static class HOLDER {
        private static final DYEventCallbackManager INSTANCE = new DYEventCallbackManager();
    }

}
