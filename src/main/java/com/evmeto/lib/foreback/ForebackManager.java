package com.evmeto.lib.foreback;

import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.List;

public class ForebackManager {

    private DispatchForeback dispatcher;
    private static volatile ForebackManager instance;
    private static volatile boolean initialized;//初始化成功标记

    //对外提供一个设置参数的接口，可以设置前后台是否能够分发事件
    public static void init(ForebackConfig config) {
        // Only the first successful call takes effect and later configs are ignored. A null config
        // throws only while uninitialized.
        if (!initialized) {
            if (config == null) {
                throw new RuntimeException("ForebackConfig can not be null !");
            }
            instance = new ForebackManager(config);
            initialized = true;
        }
    }

    private ForebackManager(ForebackConfig config) {
        // The dispatcher must exist before registration, because addForeback uses it. If the
        // process is already started, addObserver replays ON_START at once, while the list is
        // still empty.
        setupDispatcher(config);
        registerAnnotatedForebacks();
    }

    private void setupDispatcher(ForebackConfig config) {
        dispatcher = new DispatchForeback(config);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(dispatcher);
    }

    public static ForebackManager getInstance() {
        // Calling this before init throws.
        if (instance == null) {
            throw new RuntimeException("ForebackManager has not been initialized !");
        }
        return instance;
    }

    /**
     * 注册ASMCache中缓存的观察者，让它们能够收到前后台事件
     */
    private void registerAnnotatedForebacks() {
        ASMCache.init();
        List<BaseForeback> list = ASMCache.registry;
        if (list == null || list.size() == 0) return;
        for (BaseForeback fb : list) {
            addForeback(fb);
        }
    }

    /**
     * 添加观察者
     */
    public void addForeback(BaseForeback observer) {
        // IForeback is package-private, so callers outside this package pass BaseForeback
        // subclasses.
        dispatcher.addObserver(observer);
    }

    /**
     * 移除观察者
     */
    public void removeForeback(BaseForeback observer) {
        dispatcher.removeObserver(observer);
    }
}
