package com.evmeto.lib.foreback;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 分发前后台事件给观察者
 */
class DispatchForeback implements LifecycleObserver {
    /**
     * Observers are called in insertion order. Duplicates are kept, so one added twice is called
     * twice, and remove drops one occurrence.
     */
    private List<IForeback> list = Collections.synchronizedList(new ArrayList<>());
    private ForebackConfig config;
    private IWatcher watcher;

    DispatchForeback(ForebackConfig config) {
        this.config = config;
        watcher = new Watcher(config);
    }

    /**
     * 添加观察者
     */
    synchronized void addObserver(IForeback observer) {
        list.add(observer);
    }

    /**
     * 移除观察者
     */
    synchronized void removeObserver(IForeback observer) {
        list.remove(observer);
    }

    /**
     * 分发前台事件
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public synchronized void onStart() {

        // The condition is read once per event, before any observer runs. An observer that throws
        // stops the rest. Callbacks must not add or remove observers, because the list is being
        // iterated.
        if (config.shouldDispatchForeground()) {
            for (IForeback fb : list) {
                long starTime = watcher.now();
                fb.onForeground();
                watcher.logElapsed(true, fb, starTime);
            }
        }
    }

    /**
     * 分发后台事件
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public synchronized void onStop() {
        if (config.shouldDispatchBackground()) {
            for (IForeback fb : list) {
                long starTime = watcher.now();
                fb.onBackground();
                watcher.logElapsed(false, fb, starTime);
            }
        }
    }
}
