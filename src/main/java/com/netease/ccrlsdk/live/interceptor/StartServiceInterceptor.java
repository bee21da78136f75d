/*
 * Starts the live service and waits for it to report back. intercept registers for EventBus, keeps
 * the chain and fills in the SDK context when absent. It then unbinds any running
 * CCRecordLiveService and binds a new one with the room, channel and liveType. A later
 * StartServiceEvent with id 1 advances the chain, any other id fails it, and cancel() unregisters
 * so later events no longer reach this step.
 */
package com.netease.ccrlsdk.live.interceptor;

import android.content.Context;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DeviceInfo;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.CCRecordLiveService;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.model.LiveChainEvent;
import com.netease.ccrlsdk.live.model.RecordLiveParam;
import com.netease.ccrlsdk.live.model.StartServiceEvent;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * start live service
 */
public final class StartServiceInterceptor implements OpenLiveInterceptor {

    /**
     * Copied into RecordLiveParam at bind time and read only in intercept, so it must be set
     * before intercept runs.
     */
    public int liveType;

    /**
     * Set in intercept; it stays null until intercept has run on this instance.
     */
    private ChainCallback chain;

    @Override
    public final void intercept(ChainCallback chain) {
        // Registering before binding means onEvent is already subscribed when the service is
        // bound.
        EventBusHelper.register(this);
        this.chain = chain;
        CLog.i("OpenLiveInterceptorChain", "StartServiceInterceptor start service");
        Context context = AppContextHolder.getApplication();
        int rid = LiveInfoManager.getInstance().roomId;
        int cid = LiveInfoManager.getInstance().channelId;

        if (context != null && CCRecordLiveSDKMgr.getInstance().mContext == null) {
            CCRecordLiveSDKMgr.getInstance().mContext = context.getApplicationContext();
            Log.e("TAG_SDK", "CCRecordLiveSDKMgr onOpenGameRoom set context", true);
        }
        // Any running service is unbound before the new bind with the current room and channel.
        if (DeviceInfo.isServiceRunning(AppContextHolder.getApplication(), CCRecordLiveService.class.getName())) {
            Log.i("TAG_SDK", "CCRecordLiveSDKMgr onOpenGameRoom CCRecordLiveService.unbindService()", true);
            CCRecordLiveService.unbind();
        }
        // Without a context nothing is bound and only an error is logged; this step then does not
        // advance the chain itself.
        if (CCRecordLiveSDKMgr.getInstance().mContext != null) {
            Log.i("TAG_SDK", String.format(Locale.getDefault(), "CCRecordLiveSDKMgr onOpenGameRoom roomId:%d, channelId:%d", rid, cid), true);
            RecordLiveParam recordLiveParam = new RecordLiveParam();
            recordLiveParam.roomId(rid).channelId(cid).liveType(liveType);
            CCRecordLiveService.bind(recordLiveParam);
        } else {
            Log.e("TAG_SDK", String.format(Locale.getDefault(), "CCRecordLiveSDKMgr onOpenGameRoom roomId:%d, channelId:%d,  context is null!!!", rid, cid), true);

        }
    }

    @Override
    public final void cancel() {
        CLog.i("OpenLiveInterceptorChain", "StartServiceInterceptor remove");
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(StartServiceEvent event) {
        CLog.i("OpenLiveInterceptorChain", "StartServiceInterceptor onEvent->this?" + this.hashCode());
        CLog.i("OpenLiveInterceptorChain", "StartServiceInterceptor onEvent->chain is null?" + (this.chain == null)
                + " event.id:" + event.id);
        // An event with no stored chain is turned into LiveChainEvent 2, which
        // OpenLiveInterceptorChain.onEvent handles by failing the chain.
        if (this.chain == null) {
            EventBus.getDefault().post(new LiveChainEvent(2));
            return;
        }
        // Only id 1 counts as a started service. Every other id fails the chain with a retry
        // message that is shown and reported.
        if (event.id == 1) {
            this.chain.proceed();
        } else {
            this.chain.fail("服务启动失败,请重试", true, true);
        }
    }


}
