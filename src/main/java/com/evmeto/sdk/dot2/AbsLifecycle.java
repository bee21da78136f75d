/*
 * Lifecycle callback base that keeps a list of AppStatusObserver instances and passes each start,
 * foreground or background event to all of them, in the order they were added.
 */
package com.evmeto.sdk.dot2;

import com.evmeto.lib.foreback.BaseForeback;

import java.util.ArrayList;
import java.util.List;

abstract class AbsLifecycle extends BaseForeback {

    public AbsLifecycle(String tag) {
        super(tag);
    }

    /**
     * A plain ArrayList, so adding an observer from inside a notify loop on the same thread throws
     * ConcurrentModificationException; register observers before notifying.
     */
    private List<AppStatusObserver> observers = new ArrayList<>();

    public void addObserver(AppStatusObserver observer) {
        observers.add(observer);
    }


    public void notifyStart() {
        for (AppStatusObserver observer : observers) {
            observer.onStart();
        }
    }

    public void notifyForeground() {
        for (AppStatusObserver observer : observers) {
            observer.onForeground();
        }
    }

    public void notifyBackground() {
        for (AppStatusObserver observer : observers) {
            observer.onBackground();
        }
    }

}
