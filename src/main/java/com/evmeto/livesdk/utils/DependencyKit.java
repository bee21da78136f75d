/*
 * Sets up the shared libraries the SDK depends on from the host Application: environment globals,
 * key-value storage, networking, Fresco, the live core, foreground/background tracking with the
 * dot reporter, and the real-name certification context. init writes DYEnvConfig first, then runs
 * the steps in a fixed order; the first Exception stops the rest and makes init return false.
 * Several callbacks installed here read UserInfoManager or DouyuLiveSDK each time they are called,
 * so they follow later login changes.
 */
package com.evmeto.livesdk.utils;

import android.app.Application;
import android.content.Context;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.foreback.DispatchCondition;
import com.evmeto.lib.foreback.ForebackConfig;
import com.evmeto.lib.foreback.ForebackManager;
import com.evmeto.lib.foreback.ILog;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.livesdk.DouyuLiveSDK;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.NetWorkUtils;
import com.evmeto.livesdk.certification.DYCertifyContext;
import com.evmeto.sdk.dot2.DYPointManager;
import com.evmeto.sdk.dot2.DotInit;
import com.evmeto.sdk.dot2.filter.DotInterceptorConfig;
import com.evmeto.sdk.net.DYHostAPI;
import com.evmeto.sdk.net.DYNetTime;
import com.evmeto.sdk.net.OkHttpClientProvider;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.orhanobut.logger.MasterLog;

import java.util.ArrayList;
import java.util.List;

import live.DYLivecore;
import live.DYLog;

import okhttp3.OkHttpClient;

public class DependencyKit {

    /**
     * Written into every DYEnvConfig debug flag and the live core's debug switch.
     */
    private static final boolean DEBUG = false;

    /**
     * 初始化sdk依赖的外部项目的核心库
     */
    public static boolean init(Application application) {
        LogUtil.debug("开始初始化依赖项，Application = " + application.getClass().getSimpleName());
        // Other code reads these globals; for example, StreamWaterLogo's constructor uses
        // DYEnvConfig.application to load its bitmap.
        DYEnvConfig.application = application;
        DYEnvConfig.context = DYEnvConfig.appContext = application;
        DYEnvConfig.isDebug = DYEnvConfig.DEBUG = DYEnvConfig.debug = DEBUG;
        // Steps run in this order, and the first one that throws an Exception skips the rest; an
        // Error is not caught and leaves init.
        try {
            doNothing();
            initKv(application);
            initNetwork(application);
            initFresco(application);
            initLivecore(application);
            initForeback(application);
            initCertifyContext();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("初始化依赖项，失败 = " + e.getMessage());
            return false;
        }
        LogUtil.error("初始化依赖项，完成~");
        return true;
    }

    /**
     * 初始化实人认证项目
     */
    private static void initCertifyContext() {
        // Context, token and logging are supplied on demand, so the token is the cache key at the
        // time of each call.
        DYCertifyContext.INSTANCE.init(new DYCertifyContext.RuntimeEnv() {
            @Override
            public Context getContext() {
                return DouyuLiveSDK.getInstance().getApplication();
            }

            @Override
            public String getToken() {
                return UserInfoManager.getInstance().getCacheKey();
            }

            @Override
            public void log(String info) {
                LogUtil.debug(info);
            }

        });
    }
    private static void initLivecore(Application application) {
        final Context context = application.getApplicationContext();
        DYLivecore.INSTANCE().init(context);
        DYLivecore.INSTANCE().setDebug(DEBUG);

        // Every callback body is empty, so the core's log output is dropped.
        DYLog.setXlogCallback(new DYLog.XLogCallback() {
            @Override
            public void verbose(String tag, String content) {

            }

            @Override
            public void debug(String tag, String content) {

            }

            @Override
            public void info(String tag, String content) {

            }

            @Override
            public void warn(String tag, String content) {

            }

            @Override
            public void error(String tag, String content) {

            }

        });
    }

    private static void initKv(Application application) {
        DYKV.init(application.getApplicationContext());
    }

    private static void initFresco(Application application) {
        Fresco.initialize(application.getApplicationContext());
    }

    private static void initNetwork(Application application) {
        new NetWorkUtils(application);
    }

    private static void initForeback(Application application) {
        // Both checks return true, so every foreground and background change is dispatched.
        DispatchCondition condition = new DispatchCondition() {
            @Override
            public boolean shouldDispatchForeground() {
                return true;
            }

            @Override
            public boolean shouldDispatchBackground() {
                return true;
            }
        };

        ILog logger = new ILog() {
            @Override
            public void log(String tag, String msg) {
                LogUtil.infoWithTag(tag, msg);
            }
        };
        ForebackConfig foreConfig = new ForebackConfig.Builder()
                .setCondition(condition)
                .setLogger(logger)
                .build();
        ForebackManager.init(foreConfig);

        // The dot reporter is set up after ForebackManager in the same step, so it is skipped if
        // foreback init throws.
        DYPointManager.init(application, new DotInit() {
            @Override
            public void log(String tag, String msg) {
                MasterLog.d(tag, msg);
            }

            @Override
            public String getUploadUrl() {
                return DYHostAPI.dotServerUrl;
            }

            @Override
            public String getBlackListUrl() {
                return DYHostAPI.pointBlackListUrl;
            }

            @Override
            public String getDeviceId() {
                return DYUUIDUtils.getUuid();
            }

            @Override
            public String getInstallId() {
                // Logged-in users report their uid; everyone else reports 0.
                return UserInfoManager.getInstance().isLogin() ? UserInfoManager.getInstance().getUid() : "0";
            }

            @Override
            public String getVersion() {
                return "v" + DYAppUtils.getVersionName();
            }

            // Multiplies server time by 1000, so the timestamp is in milliseconds if getServerTime
            // returns seconds.
            @Override
            public long getOccurTime() {
                // 使用服务器时间
                return DYNetTime.getServerTime() * 1000L;
            }

            @Override
            public List<DotInterceptorConfig> getInterceptorConfigs() {
                // Builds a new single-entry list on each call.
                final List<DotInterceptorConfig> configList = new ArrayList<>();
                final DotInterceptorConfig config =
                        new DotInterceptorConfig(null, "_testid", DYHostAPI.dotTestHost, true);
                configList.add(config);
                return configList;
            }

            @Override
            public OkHttpClient getOkHttpClient() {
                // Reuses the shared base OkHttp client rather than building a new one.
                return OkHttpClientProvider.INSTANCE.getBaseClient();
            }
        });
    }

    private static void doNothing() {

    }
}
