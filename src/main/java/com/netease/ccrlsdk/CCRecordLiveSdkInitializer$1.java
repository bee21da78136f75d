package com.netease.ccrlsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.netease.cc.broadcast.NetworkReceiverManager;
import com.netease.cc.broadcast.PhoneNetworkReceiver;
import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.logupload.LogUploadManager;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.notch.NotchHelper;
import com.netease.cc.constants.api.UrlConstants;
import com.netease.cc.controller.link.NetworkStateController;
import com.netease.cc.controller.login.LoginTask;
import com.netease.cc.onlinedata.OnlineDataManager;
import com.netease.cc.utils.CrashHandler;
import com.netease.cc.utils.ReportUtil;
import com.netease.cc.utils.text.StringUtil;
import com.netease.cc.utils.thread.MainThreadHelper;
import com.netease.ccrlsdk.lifecycle.ActivityLifecycleManager;

import java.util.concurrent.Callable;

/**
 * Body of the async init task. Steps run in order. An exception stops the remaining steps, and
 * TRUE is returned only when all of them finish.
 */
final class CCRecordLiveSdkInitializer$1 implements Callable<Boolean> {
    final Context context;

    CCRecordLiveSdkInitializer$1(Context context) {
        this.context = context;
    }

    @Override
    public Boolean call() {
        return runPostLoginTasks();
    }

    private Boolean runPostLoginTasks() {
        // Kept ahead of every step below that sends network requests.
        UrlConstants.switchEnvironment();

        // 注册应用生命周期监听
        ActivityLifecycleManager.register();

        CCRecordLiveSdkInitializer.setHttpErrorListener();
        CCRecordLiveSdkInitializer.initUrsSdk();

        // 初始化网络连通性检测
        NetworkStateController.getInstance().checkTcpConnectState("sdk init");

        // 注册网络状态与电话状态监听
        NetworkReceiverManager manager = NetworkReceiverManager.getInstance();
        // Unregistering first keeps repeated init from registering the same receivers twice.
        manager.unregisterReceivers();
        // The network receiver's flag is set by hand here. The phone state receiver gets no such
        // flag.
        manager.networkReceiver.registered = true;
        PhoneNetworkReceiver networkReceiver = manager.networkReceiver;
        IntentFilter networkFilter = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
        networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        NetworkReceiverManager.registerReceiver(networkReceiver, networkFilter);
        BroadcastReceiver phoneStateReceiver = manager.phoneStateReceiver;
        IntentFilter phoneFilter = new IntentFilter("android.intent.action.PHONE_STATE");
        phoneFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        // Priority 1000 places this receiver early among ordered broadcasts such as outgoing
        // calls.
        phoneFilter.setPriority(1000);
        NetworkReceiverManager.registerReceiver(phoneStateReceiver, phoneFilter);

        // Unisdk ticket types always log in with loginToken. Otherwise a silent login happens only
        // if the config urs is non-empty, equals the stored third-party login info, and a stored
        // URS token exists. In all other cases no login is started.
        int ticketType = CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().ticketType;
        String urs = CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().urs;
        if (CCRecordLiveSDKMgr.getInstance().isUnisdkTargetTicketType(ticketType)) {
            LoginTask.LoginTaskBuilder builder = LoginTask
                    .create(200,
                            "",
                            CCRecordLiveSDKMgr.getInstance().loginToken, "");
            builder.firstLogin = true;
            builder.build().execute();
        } else {
            LoginTask.LoginTaskBuilder builder;
            // 尝试静默登录
            if (StringUtil.isValid(urs) &&
                    urs.equals(AppConfig.getThirdLoginInfo(""))) {

                if (StringUtil.isValid(AppConfig.getUrsToken())) {
                    builder = LoginTask.create(7,
                            AppConfig.getUrsUserName(), AppConfig.getUrsToken(), AppConfig.getUrsLoginPhoneNumber());
                    builder.firstLogin = true;
                    builder.build().execute();
                }
            }
        }

        CCRecordLiveSdkInitializer.executeBackgroundTask();
        OnlineDataManager.getInstance().updateIfNetworkAvailable();

        // This replaces the process-wide default handler, not only this thread's.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        // Flushes buffered logs so the delayed upload includes them.
        CLog.flush(true);

        // 延迟 3s 上传日志
        MainThreadHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread 3000 ms (3 s) after posting.
                LogUploadManager.upload();
            }
        }, 3000L);
        NotchHelper.selectStrategy();

        ReportUtil.sendInitSdkReport(context);

        return Boolean.TRUE;
    }

}
