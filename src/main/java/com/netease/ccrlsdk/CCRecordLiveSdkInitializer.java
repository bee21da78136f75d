/*
 * Starts and stops the SDK's shared services. initSdk runs on the caller's thread and does the
 * quick setup in order: it registers the manager with EventBus, installs the context and
 * controller providers, sets up the MMKV store, and builds logging before any later step logs. It
 * then hands the slow work to AsyncInitTask on a background scheduler. That task registers
 * lifecycle and network receivers, attempts a login, schedules the log upload and starts the
 * gift-table load. One static RxLifecycleController ties the async init to stopSdkServices, which
 * unregisters what the async task registered.
 */
package com.netease.ccrlsdk;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;

import com.netease.cc.broadcast.NetworkReceiverManager;
import com.netease.cc.broadcast.PhoneNetworkReceiver;
import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.config.logupload.LogUploadConfig;
import com.netease.cc.common.config.logupload.LogUploadManager;
import com.netease.cc.common.config.logupload.LogUploader;
import com.netease.cc.common.log.CCAppender;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.FileAppender;
import com.netease.cc.common.log.Level;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.LogFileResolver;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.notch.NotchHelper;
import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.okhttp.utils.HttpDnsHelper;
import com.netease.cc.common.okhttp.utils.HttpErrorListener;
import com.netease.cc.common.rx2.RxLifecycleController;
import com.netease.cc.common.rx2.RxScheduler;
import com.netease.cc.common.rx2.transformer.TakeUntilTransformer;
import com.netease.cc.constants.api.AppConstants;
import com.netease.cc.constants.api.UrlConstants;
import com.netease.cc.constants.api.UrlUtils;
import com.netease.cc.controller.link.NetworkStateController;
import com.netease.cc.controller.login.LoginManager;
import com.netease.cc.controller.login.LoginTask;
import com.netease.cc.controller.login.callback.StatusCallback;
import com.netease.cc.core.CoreInitializer;
import com.netease.cc.kv.BooleanKv;
import com.netease.cc.onlinedata.GiftConfigHelper;
import com.netease.cc.onlinedata.OnlineDataManager;
import com.netease.cc.utils.CrashHandler;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.ReportUtil;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app.LiveControllerHolder;
import com.netease.cc.utils.text.StringUtil;
import com.netease.cc.utils.thread.MainThreadHelper;
import com.netease.ccrlsdk.lifecycle.ActivityLifecycleManager;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;

import com.tencent.mmkv.MMKV;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.plugins.RxJavaPlugins;

import org.greenrobot.eventbus.EventBus;

public final class CCRecordLiveSdkInitializer {

    /**
     * Shared by initSdk, stopSdkServices and UrlConstants.rxLifecycleController. Its
     * lifecycleSubject feeds the takeUntil on the async init task, and its destroyed flag is
     * cleared on each init and set on stop.
     */
    private static RxLifecycleController initTaskLifecycle = null;

    static {
        initTaskLifecycle = new RxLifecycleController();
    }

    /**
     * 停止后台服务
     */
    public static void stopSdkServices() {
        // 解绑定 Telecom 监听
        NetworkReceiverManager.getInstance().unregisterReceivers();
        // Undoes the registrations that AsyncInitTask makes. The network and phone receivers are
        // unregistered above, so calling this before init has finished leaves whatever the task
        // registers afterwards in place.
        ActivityLifecycleManager.unregister();
        NetworkStateController.destroy();

        // Marks the controller destroyed. This is the same controller that initSdk re-arms with
        // setDestroyed(false) before starting the next async init.
        initTaskLifecycle.setDestroyed(true);
    }

    /**
     * 初始化 SDK
     */
    public static void initSdk(boolean isDebug, Context context) {
        // 提前加载 EventBus 类
        EventBus.class.getName();
        CCRecordLiveSDKMgr instance = CCRecordLiveSDKMgr.getInstance();

        // Registers the singleton manager as an event subscriber before any step below can post
        // events.
        EventBusHelper.register(instance);

        // The providers must be installed before recordActivity and before any code calls
        // AppContextHolder.getApplication(). The async task's initUrsSdk and HttpErrorWatchDog
        // both call it.
        AppContextHolder.setProvider(new SdkContextProvider());

        AppContextHolder.recordActivity(CCRecordLiveSDKMgr.getInstance().mGameActivity);

        LiveControllerHolder.setProvider(new SdkLiveControllerProvider());

        // Creates the manager's handlers, which SdkContextProvider later returns as the main and
        // worker handlers.
        instance.initHandler();

        try {
            // Catching Error as well as Exception also covers native library load failures.
            MMKV.initialize(context);
        } catch (Error | Exception e) {
            CLog.e("KVUtils", "initialize error : ".concat(String.valueOf(e)));
            // Fallback setup: an explicit directory under the app's files dir and a ReLinker-based
            // library loader. If this call also throws, the failure propagates out of initSdk.
            MMKV.initialize(context.getFilesDir().getAbsolutePath() + "/mmkv", new BooleanKv.ReLinkerLibLoader(context));
        }
        // 应用层首次执行检查，用于共享SP存储转移
        if (!BooleanKv.getBoolean("com.netease.ccrecordlivesdk.app.setting", "key_shared_data_transfer", false)) {
            long start = System.currentTimeMillis();
            CLog.i("KVUtils", String.format("transferData cost time : %sms", (System.currentTimeMillis() - start)));
            BooleanKv.putBoolean("com.netease.ccrecordlivesdk.app.setting", "key_shared_data_transfer", true);
        }

        CLog.i("LogConfiguration", "[日志初始化]log 会多次初始化,这是正常现象");
        // Defaults to level 4 when the online config has no value. The same number sets the
        // resolver's important-log level and is printed by name in the completion log.
        int logLevel = OnlineAppConfig.getIntValue("new_log_to_file_level", 4);
        String logDirPath = AppConstants.logDirPath;
        // One resolver is shared by the uploader and the file appender, so uploads zip the same
        // directory that the appender writes to. 10485760 bytes is 10 × 1024 × 1024, a 10 MiB
        // limit on the zip, and going over it triggers DropOversizedZipListener.
        LogFileResolver resolver = new LogFileResolver.Builder().setImportantLogLevel(logLevel)
                .setLogFileIdentifier(AppConfig.getDeviceSN().toUpperCase()).setLogDirPath(logDirPath)
                .setLogZipFilePath(LogUploadConfig.zipFilePath).setMaxLogZipFileSize(10485760)
                .setOnZipFileSizeExceedListener(new LogUploadManager.DropOversizedZipListener()).build();
        LogUploadManager.uploader = new LogUploader(resolver);
        FileAppender fileAppender = new FileAppender.Builder().setBufferSize(1024).setFlushInstantly(true)
                .setThreadName("cc-log").setLogFileResolver(resolver).build();
        CCAppender ccAppender = new CCAppender.Builder().setLog2Console(false).setLog2File(true)
                .setFormatInstantly(false).setFileAppender(fileAppender).build();
        // Replaces the logger, which is why re-initialising is reported as normal above. Console
        // output is off and file output is on. The Boolean.FALSE in the next log is hard-coded and
        // must be changed by hand if setLog2Console changes.
        CLog.setLogger(new Logger.Builder().addAppender(ccAppender).build());
        CLog.i("LogConfiguration", "[日志初始化完成], isLog2Console : %s , level2File %s ",
                Boolean.FALSE, Level.getLevelName(logLevel));
        CLog.i("TAG_SDK", "initinner ");
        CoreInitializer.init("CCRecordLiveSDKMgr");
        // Gives URL code the same lifecycle controller, so its work stops together with the init
        // task.
        UrlConstants.rxLifecycleController = initTaskLifecycle;

        // Re-arms the controller after a prior stopSdkServices, so that a stop followed by a new
        // init can run the task again.
        initTaskLifecycle.setDestroyed(false);
        // 初始化异常拦截器，拦截 Rx2相关异常
        RxJavaPlugins.setErrorHandler(new RxScheduler.UndeliverableErrorLogger());

        // 耗时初始化任务异步执行
        RxScheduler.runAsync(new AsyncInitTask(context))
                .compose(TakeUntilTransformer.create(initTaskLifecycle.lifecycleSubject)).subscribe();
    }

    // 设置网络请求错误监听
    static void setHttpErrorListener() {
        // Replaces any previous listener. Every HTTP error from the shared client is routed to
        // HttpErrorWatchDog.
        HttpClient.getInstance().errorListener = new HttpErrorWatchDog();
    }

    static void initUrsSdk() {
        try {
            NEConfig.NEConfigBuilder builder = new NEConfig.NEConfigBuilder();
            builder.product("yijiankaibo")
                    .ursServerPublicKey("YOUR_URS_SERVER_PUBLIC_KEY")
                    .ursClientPrivateKey("YOUR_URS_CLIENT_PRIVATE_KEY");
            // Uses the application from the SdkContextProvider installed in initSdk. Any exception
            // is logged and swallowed, so initialisation continues without this API.
            URSdk.createAPI(AppContextHolder.getApplication(), false, builder.build());
        } catch (Exception e) {
            Log.e("initUrsSdk", e, true);
        }
    }

    static void executeBackgroundTask() {
        // Runs the gift-table load on the platform AsyncTask executor, separate from the Rx thread
        // running AsyncInitTask.
        AsyncTask.execute(new BackgroundInitTask());
    }

    /**
     * Run through RxScheduler.runAsync. It always returns TRUE; failures surface only as
     * exceptions from the individual steps.
     */
    static final class AsyncInitTask implements Callable<Boolean> {
        final Context context;

        AsyncInitTask(Context context) {
            this.context = context;
        }

        @Override
        public Boolean call() {
            return runInitSteps();
        }

        private Boolean runInitSteps() {
            // The environment is switched first so that the login and online-data requests below
            // use the selected URLs.
            UrlConstants.switchEnvironment();

            // 注册应用生命周期监听
            ActivityLifecycleManager.register();

            CCRecordLiveSdkInitializer.setHttpErrorListener();
            CCRecordLiveSdkInitializer.initUrsSdk();

            // 初始化网络连通性检测
            NetworkStateController.getInstance().checkTcpConnectState("sdk init");

            // 注册网络状态与电话状态监听
            NetworkReceiverManager manager = NetworkReceiverManager.getInstance();
            // Unregistering first keeps a repeated init from registering the same receivers twice.
            manager.unregisterReceivers();
            // The registered flag is set before the real registration, so it already reads true
            // while registerReceiver runs.
            manager.networkReceiver.registered = true;
            PhoneNetworkReceiver networkReceiver = manager.networkReceiver;
            IntentFilter networkFilter = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
            networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            NetworkReceiverManager.registerReceiver(networkReceiver, networkFilter);
            BroadcastReceiver phoneStateReceiver = manager.phoneStateReceiver;
            IntentFilter phoneFilter = new IntentFilter("android.intent.action.PHONE_STATE");
            phoneFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
            // 1000 is the top of the priority range documented for app receivers. It orders this
            // receiver ahead of lower-priority receivers of ordered phone broadcasts.
            phoneFilter.setPriority(1000);
            NetworkReceiverManager.registerReceiver(phoneStateReceiver, phoneFilter);

            int ticketType = CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().ticketType;
            String urs = CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().urs;
            // Login picks one of two paths. With a matching ticket type, it logs in with type 200
            // and the manager's loginToken. Otherwise it makes a silent type-7 login only when the
            // configured urs equals the stored third-party login info and a stored token exists.
            // In every other case no login is attempted.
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

            // The gift-table load is started only after the login request has been issued.
            // OnlineDataManager then refreshes only if the network is available.
            CCRecordLiveSdkInitializer.executeBackgroundTask();
            OnlineDataManager.getInstance().updateIfNetworkAvailable();

            // The crash handler is installed late, so exceptions thrown in earlier steps of this
            // task go to whatever default handler was set before.
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
            // Passes true to CLog.flush so startup logs reach the file before the upload below
            // reads the log directory.
            CLog.flush(true);

            // 延迟 3s 上传日志
            MainThreadHelper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUploadManager.upload();
                }
            }, 3000L);
            NotchHelper.selectStrategy();

            ReportUtil.sendInitSdkReport(context);

            return Boolean.TRUE;
        }

    }

    /**
     * Installed as the HttpClient error listener. It first repairs DNS state for the failed URL,
     * then reports the failure unless the failure came from the error-report endpoint itself.
     */
    static final class HttpErrorWatchDog implements HttpErrorListener {
        @Override
        public void onError(int code, String url, String content, String ip, Exception e) {
            // Without a URL there is no host to repair or report, so nothing happens.
            if (StringUtil.isNullOrEmpty(url)) {
                return;
            }
            // 没有 ip 时，域名解析失败则重新获取该域名的 ip
            if (StringUtil.isNullOrEmpty(ip)) {
                if (e != null && e instanceof UnknownHostException) {
                    List<String> hosts = new ArrayList<>();
                    String host = HttpDnsHelper.getHost(url);
                    if (StringUtil.isValid(host)) {
                        hosts.add(host);
                        NetworkStateController.getInstance().fetchHostIp(hosts);
                        Log.i("HttpDNS", "httpDNS 域名解析失败 host: " + host + " url: " + url, true);
                    }
                }
            } else {
                // 移除出错的 ip
                String host = HttpDnsHelper.getHost(url);
                if (StringUtil.isValid(host)) {
                    HttpDnsHelper.getInstance().removeIp(ip, host);
                    Log.e("HttpDNS",
                            "httpDNS 移除ip：" + host +
                                    "host: " + ip + " url: " + url, e, true);
                }
            }

            // A failure is recognised as coming from the report endpoint by its URL prefix or by
            // its ip appearing in that URL. Returning here keeps a failed report from triggering
            // another report of itself.
            boolean isReportErrCgi = url.startsWith(UrlUtils.toMonitorUrl(UrlConstants.errorReportPath)) ||
                    (StringUtil.isValid(ip) && UrlUtils.toMonitorUrl(UrlConstants.errorReportPath).contains(ip));
            if (isReportErrCgi) {
                Log.v("yks HttpErrorWatchDog onError is cgi_report error",
                        String.format("url =%s host =%s status code = %s", url, ip, code), true);
                return;
            }
            Log.v("yks HttpErrorWatchDog onError ",
                    String.format("url =%s host =%s status code = %s  current thread = %s  thread id =%s",
                            url, ip, code, Thread.currentThread().getName(), Thread.currentThread().getId()), true);
            ReportUtil.sendHttpFailedReport(
                    AppContextHolder.getApplication(), url, code, content);
        }
    }

    /** Background part of the init: loads the stored gift table. */
    static final class BackgroundInitTask implements Runnable {

        @Override
        public void run() {
            GiftConfigHelper.initGiftConfig();
        }
    }

    static final class SdkContextProvider implements AppContextHolder.ContextProvider {
        @Override
        public Application getApplication() {
            // The cast requires mContext to be an Application instance; any other Context makes
            // this throw ClassCastException.
            return (Application)CCRecordLiveSDKMgr.getInstance().mContext;
        }

        @Override
        public Activity getTopActivity() {
            return CCRecordLiveSDKMgr.getInstance().mTopActivity;
        }

        @Override
        public void recordActivity(Activity activity) {
            // Writes the same field that getTopActivity reads. initSdk seeds it with the manager's
            // mGameActivity.
            CCRecordLiveSDKMgr.getInstance().mTopActivity = activity;
        }

        @Override
        public Handler getMainHandler() {
            return CCRecordLiveSDKMgr.getInstance().mHandler;
        }

        @Override
        public Handler getWorkerHandler() {
            return CCRecordLiveSDKMgr.getInstance().mBackgroundHandler;
        }
    }

    static final class SdkLiveControllerProvider implements LiveControllerHolder.LiveControllerProvider {
        @Override
        public StatusCallback getController() {
            // A new stateless callback is created on each call. It reacts only to code 4100, and
            // only when LoginManager still allows a retry.
            return new StatusCallback() {
                @Override
                public void onLoginResult(int type) {
                    Log.i("TAG_LOGIN",
                            "onLoginCallBack code =" + type + "  needRetryGetUnisdkTicket = " + LoginManager.getInstance().canRetryLogin(), true);
                    if (type == 4100) {
                        // ticket 过期
                        if (LoginManager.getInstance().canRetryLogin()) {
                            CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain()
                                    .addCallbackLabel().put("func", "ticketExpiredEvent")
                                    .build());
                        }
                    }
                }
            };
        }

        @Override
        public boolean isReady() {
            // Reports readiness from the manager's own init flag, not from whether the async init
            // task has completed.
            return CCRecordLiveSDKMgr.getInstance().hasInitSDK();
        }

        @Override
        public void release() {
            // The close event is sent before destroy, so the callback goes out while the manager
            // is still alive.
            CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain()
                    .addCallbackLabel().put("func", "closeSDKEvent")
                    .build());
            CCRecordLiveSDKMgr.getInstance().destroy();
        }
    }
}
