package com.netease.ccrlsdk;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.cc.broadcast.NetworkReceiverManager;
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
import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.rx2.RxLifecycleController;
import com.netease.cc.common.rx2.RxScheduler;
import com.netease.cc.common.rx2.transformer.TakeUntilTransformer;
import com.netease.cc.constants.api.AppConstants;
import com.netease.cc.constants.api.UrlConstants;
import com.netease.cc.controller.link.NetworkStateController;
import com.netease.cc.core.CoreInitializer;
import com.netease.cc.kv.BooleanKv;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app.LiveControllerHolder;
import com.netease.ccrlsdk.lifecycle.ActivityLifecycleManager;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;

import com.tencent.mmkv.MMKV;

import io.reactivex.plugins.RxJavaPlugins;

import org.greenrobot.eventbus.EventBus;

/**
 * Static entry points for SDK setup and teardown. One lifecycle controller is shared across every
 * init and teardown cycle.
 */
public final class CCRecordLiveSdkInitializer {

    /**
     * Reused, not recreated. Teardown sets it destroyed and initSdk clears the flag again, so init
     * can run again after teardown.
     */
    private static RxLifecycleController initTaskScheduler = null;

    static {
        initTaskScheduler = new RxLifecycleController();
    }

    /**
     * 停止后台服务
     */
    public static void startSdkServices() {
        // 解绑定 Telecom 监听
        NetworkReceiverManager.getInstance().unregisterReceivers();
        ActivityLifecycleManager.unregister();
        NetworkStateController.destroy();

        // The async init task is bound with TakeUntilTransformer to this controller's
        // lifecycleSubject. Setting this flag is the teardown side of that binding.
        initTaskScheduler.setDestroyed(true);
    }

    /**
     * 初始化 SDK
     */
    public static void initSdk(boolean isDebug, Context context) {
        // 提前加载 EventBus 类
        EventBus.class.getName();
        CCRecordLiveSDKMgr instance = CCRecordLiveSDKMgr.getInstance();

        EventBusHelper.register(instance);

        // Installed before the recordActivity call below. The provider reads and writes fields of
        // the SDK manager singleton on every call.
        AppContextHolder.setProvider(new CCRecordLiveSdkInitializer$4());

        AppContextHolder.recordActivity(CCRecordLiveSDKMgr.getInstance().mGameActivity);

        LiveControllerHolder.setProvider(new CCRecordLiveSdkInitializer$5());

        instance.initHandler();

        // Any Error or Exception from the default init leads to a retry under filesDir/mmkv. The
        // retry is outside the try, so if it also fails, initSdk throws.
        try {
            MMKV.initialize(context);
        } catch (Error | Exception e) {
            CLog.e("KVUtils", "initialize error : ".concat(String.valueOf(e)));
            MMKV.initialize(context.getFilesDir().getAbsolutePath() + "/mmkv", new BooleanKv.ReLinkerLibLoader(context));
        }
        // 应用层首次执行检查，用于共享SP存储转移
        if (!BooleanKv.getBoolean("com.netease.ccrecordlivesdk.app.setting", "key_shared_data_transfer", false)) {
            long start = System.currentTimeMillis();
            CLog.i("KVUtils", String.format("transferData cost time : %sms", (System.currentTimeMillis() - start)));
            BooleanKv.putBoolean("com.netease.ccrecordlivesdk.app.setting", "key_shared_data_transfer", true);
        }

        CLog.i("LogConfiguration", "[日志初始化]log 会多次初始化,这是正常现象");
        // Falls back to level 4 when no online value is configured.
        int logLevel = OnlineAppConfig.getIntValue("new_log_to_file_level", 4);
        String logDirPath = AppConstants.logDirPath;
        // The zip size limit is 10485760 bytes, which is 10 × 1024 × 1024, or 10 MiB. The listener
        // is called once that limit is exceeded.
        LogFileResolver resolver = new LogFileResolver.Builder().setImportantLogLevel(logLevel)
                .setLogFileIdentifier(AppConfig.getDeviceSN().toUpperCase()).setLogDirPath(logDirPath)
                .setLogZipFilePath(LogUploadConfig.zipFilePath).setMaxLogZipFileSize(10485760)
                .setOnZipFileSizeExceedListener(new LogUploadManager.DropOversizedZipListener()).build();
        LogUploadManager.uploader = new LogUploader(resolver);
        // The file appender uses a 1024 buffer, flushes every write, and writes on a thread named
        // "cc-log".
        FileAppender fileAppender = new FileAppender.Builder().setBufferSize(1024).setFlushInstantly(true)
                .setThreadName("cc-log").setLogFileResolver(resolver).build();
        CCAppender ccAppender = new CCAppender.Builder().setLog2Console(false).setLog2File(true)
                .setFormatInstantly(false).setFileAppender(fileAppender).build();
        // This replaces the current logger, so CLog calls made before this line go to the previous
        // one. Repeated init replaces it again.
        CLog.setLogger(new Logger.Builder().addAppender(ccAppender).build());
        CLog.i("LogConfiguration", "[日志初始化完成], isLog2Console : %s , level2File %s ",
                Boolean.FALSE, Level.getLevelName(logLevel));
        CLog.i("TAG_SDK", "initinner ");
        CoreInitializer.init("CCRecordLiveSDKMgr");
        UrlConstants.rxLifecycleController = initTaskScheduler;

        // Cleared before the async task is subscribed, so the destroyed state left by a previous
        // teardown is reset for this run.
        initTaskScheduler.setDestroyed(false);
        // 初始化异常拦截器，拦截 Rx2相关异常
        RxJavaPlugins.setErrorHandler(new RxScheduler.UndeliverableErrorLogger());

        // 耗时初始化任务异步执行
        RxScheduler.runAsync(new CCRecordLiveSdkInitializer$1(context))
                .compose(TakeUntilTransformer.create(initTaskScheduler.lifecycleSubject)).subscribe();
    }

    // 设置网络请求错误监听
    static void setHttpErrorListener() {
        // This overwrites any earlier listener, so only one is active.
        HttpClient.getInstance().errorListener = new CCRecordLiveSdkInitializer$2();
    }

    /**
     * Failures are logged and swallowed, so URS setup never aborts the async init chain that calls
     * it.
     */
    static void initUrsSdk() {
        try {
            NEConfig.NEConfigBuilder builder = new NEConfig.NEConfigBuilder();
            builder.product("yijiankaibo")
                    .ursServerPublicKey("YOUR_URS_SERVER_PUBLIC_KEY")
                    .ursClientPrivateKey("YOUR_URS_CLIENT_PRIVATE_KEY");
            URSdk.createAPI(AppContextHolder.getApplication(), false, builder.build());
        } catch (Exception e) {
            Log.e("initUrsSdk", e, true);
        }
    }

    /**
     * Runs on AsyncTask's shared serial executor.
     */
    static void executeBackgroundTask() {
        AsyncTask.execute(new CCRecordLiveSdkInitializer$3());
    }
}
