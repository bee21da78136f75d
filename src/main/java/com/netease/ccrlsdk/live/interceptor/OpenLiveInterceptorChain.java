/*
 * Runs a list of OpenLiveInterceptor steps one at a time. proceed() hands the next step this
 * object as its callback, and each step later calls proceed, fail or succeed. fail and succeed
 * post to the main thread, where they cancel every step, notify the listener, unregister from
 * EventBus and clear the list. Progress is gated by a static counter on
 * com.netease.ccrlsdk.live.OpenLiveInterceptorChain that must match this chain's own index, and a
 * LiveChainEvent with id 2 fails the chain from outside.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.config.ScreenRecordManager;
import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.thread.MainThreadHelper;
import com.netease.ccrlsdk.live.model.LiveChainEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class OpenLiveInterceptorChain implements OpenLiveInterceptor.ChainCallback {

    public interface OpenLiveChainListener {
        void proceed();
        void fail(String reason,boolean showToast,boolean reportFailure);
        void succeed();
    }

    /**
     * The constructor keeps the caller's list itself, so the clear() in fail and succeed also
     * empties that list.
     */
    List<OpenLiveInterceptor> interceptors;
    /**
     * Position of the next step to start. It only grows, by one for each step started.
     */
    private int index = 0;
    public OpenLiveChainListener listener;

    public OpenLiveInterceptorChain(List<OpenLiveInterceptor> interceptors) {
        this.interceptors = interceptors;
        // Registering here lets onEvent receive LiveChainEvent. fail and succeed unregister, so a
        // chain that has ended stops listening.
        EventBus.getDefault().register(this);
    }

    @Override
    public void proceed() {
        if (index < 0 || interceptors == null || index > interceptors.size()) {
            CLog.i("OpenLiveInterceptorChain", "开播代码有错");
            return;
        }
        // Running past the last step does nothing; the chain only ends when a step calls succeed
        // or fail.
        if (index == interceptors.size()) {
            return;
        }
        // only advance when the shared step counter matches this chain's position
        if (com.netease.ccrlsdk.live.OpenLiveInterceptorChain.interceptorIndex != index) {
            // Both counters advance together below, so they stay equal only if the static one
            // starts at this chain's index. For example, a static value of 3 against index 0 makes
            // every proceed return here.
            return;
        }
        OpenLiveInterceptor interceptor = interceptors.get(index);
        CLog.i("OpenLiveInterceptorChain", "OpenLiveInterceptorChain proceed-->index:"+
                index+" interceptor:"+interceptor.getClass().getSimpleName());
        // Both counters move before intercept runs, because a step may call proceed from inside
        // intercept and must then see the next position.
        index++;
        com.netease.ccrlsdk.live.OpenLiveInterceptorChain.interceptorIndex++;
        interceptor.intercept(this);

    }

    @Override
    public void fail(final String reason,final boolean showToast,final boolean reportFailure) {
        CLog.i("OpenLiveInterceptorChain", "OpenLiveInterceptorChain proceedFailed.reason:" + reason);
        // Cleanup is posted to the main thread, and within it every step is cancelled before the
        // listener hears of the failure.
        MainThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                CLog.i("OpenLiveInterceptorChain", "OpenLiveInterceptorChain proceedFailed.do remove");
                for (OpenLiveInterceptor tmp : interceptors) {
                    tmp.cancel();
                }
                // Only the failure path releases ScreenRecordManager.
                ScreenRecordManager.getInstance().release();
                if (listener != null) {
                    listener.fail(reason, showToast, reportFailure);
                }
                EventBus.getDefault().unregister(OpenLiveInterceptorChain.this);
                interceptors.clear();
            }
        });

    }

    @Override
    public void succeed() {
        CLog.i("OpenLiveInterceptorChain", "OpenLiveInterceptorChain openLiveRealSuccess !!!");
        MainThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                // Steps are cancelled on success too, so the ones holding a request tag or an
                // EventBus registration drop them once the flow is done.
                for (OpenLiveInterceptor tmp : interceptors) {
                    tmp.cancel();
                }
                if (listener != null) {
                    listener.succeed();
                }
                EventBus.getDefault().unregister(OpenLiveInterceptorChain.this);
                interceptors.clear();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveChainEvent event) {
        // Only id 2 fails the chain. The ids 1 and 4 posted by the start steps are ignored here.
        if (event.id == 2) {
            this.fail(event.reason,true,true);
        }
    }
}
