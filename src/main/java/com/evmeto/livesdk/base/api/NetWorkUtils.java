/*
 * Configures the shared network layer. Constructing the class immediately calls initNet, which
 * builds the callbacks and data provider the layer needs and hands them to initNetConfig.
 * initNetConfig fills an SdkNetConfigParam, initializes NetInitHelper, then reads the app key on
 * an IO thread. The data provider reads uid and SDK keys at call time, and the token-update
 * callback links the network layer to TokenManager.
 */
package com.evmeto.livesdk.base.api;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYManifestUtil;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.livesdk.DouyuLiveSDK;
import com.evmeto.livesdk.base.TokenManager;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.sdk.net.DYNetTime;
import com.evmeto.sdk.net.NetInitHelper;
import com.evmeto.sdk.net.RuntimeDataProvider;
import com.evmeto.sdk.net.SdkNetConfigParam;
import com.evmeto.sdk.net.business.DyNetworkBusinessManager;
import com.evmeto.sdk.net.eventlistener.AnalysisListener;
import com.evmeto.sdk.net.eventlistener.NetworkInfo;
import com.evmeto.sdk.net.utils.DYEncryptionUtil;

import java.net.URLEncoder;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NetWorkUtils implements DYNetTime.OnCheckComplteListener {
    private static final String TAG = "jorren-NetWorkUtils";

    private long syncTime;

    public NetWorkUtils(Application application) {
        initNet(application);
    }

    public void initNet(Application application) {
        DYNetTime.setTimeOffset(System.currentTimeMillis());

        // Both analysis hooks are empty, so analysis events and network info are dropped.
        AnalysisListener analysisListener = new AnalysisListener() {
            @Override
            public void onAnalysisEvent(String key, String value) {}
            @Override
            public void onNetworkInfo(NetworkInfo networkInfo) {}
        };

        // Each getter delegates on every call rather than capturing a value, so getUid returns
        // empty whenever UserInfoManager has no user in memory.
        RuntimeDataProvider runtimeDataProvider = new RuntimeDataProvider() {
            @Override
            public String getUuid() {
                return DYUUIDUtils.getUuid();
            }

            @Override
            public String getUserDevice() {
                return DYEncryptionUtil.getUserDevice();
            }

            @Override
            public String getUid() {
                return UserInfoManager.getInstance().getUid();
            }

            @Override
            public String getSdkKey() {
                return DouyuLiveSDK.getInitialKeySdkKey();
            }

            @Override
            public String getThirdId() {
                return DouyuLiveSDK.getInitialKeyThirdId();
            }
        };

        DyNetworkBusinessManager.UpdateTokenCallback updateTokenCallback = new DyNetworkBusinessManager.UpdateTokenCallback() {
            @Override
            public void onTokenUpdated(boolean status) {
                // Ignores status and always starts a long-token refresh with no callback. The new
                // token is saved only through UserInfoManager, an empty long token clears the
                // stored user, and the call is dropped if another refresh is pending.
                new TokenManager().refreshToken(TokenManager.TYPE_LONG, UserInfoManager.getInstance().getLongToken(), null);
            }
        };

        // The log upload callback's three methods are empty, so log messages and upload reports
        // are discarded.
        initNetConfig(application,
                new DyNetworkBusinessManager.LogUploadCallback() {
                    @Override
                    public void onLogMessage(String ssoAccount) {

                    }

                    @Override
                    public void onLogUploadError(String url, String method, String param, String message, Exception exception) {

                    }

                    @Override
                    public void onLogUploadDetail(String url, String method, String param, String message) {

                    }
                },
                analysisListener,
                updateTokenCallback,
                runtimeDataProvider);
    }

    public static void initNetConfig(Context context, DyNetworkBusinessManager.LogUploadCallback logUploadCallback, AnalysisListener analysisListener, DyNetworkBusinessManager.UpdateTokenCallback updateTokenCallback, RuntimeDataProvider runtimeDataProvider) {
        SdkNetConfigParam param = new SdkNetConfigParam();
        // serverHost is given the user-agent string built by buildUserAgent.
        param.serverHost = buildUserAgent();
        param.logUploadCallback = logUploadCallback;
        param.updateTokenCallback = updateTokenCallback;
        param.analysisListener = analysisListener;
        param.runtimeDataProvider = runtimeDataProvider;
        NetInitHelper.init(context, DYEnvConfig.debug, param);

        // 异步获取APPKEY
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                subscriber.onNext(DYManifestUtil.getAppKey());
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String appKey) {
                        NetInitHelper.appKey = appKey;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any failure while reading the manifest key falls back to market. Until
                        // either branch runs, NetInitHelper.appKey keeps its earlier value.
                        NetInitHelper.appKey = "market";
                    }
                });
    }

    /**
     * Example: version name 5.2, release 12 and model ABC 1 give android/5.2 (android 12; ;
     * ABC+1), because URLEncoder turns the space into a plus. A failed encoding leaves that part
     * empty.
     */
    private static String buildUserAgent() {
        StringBuilder buffer = new StringBuilder();
        String model = "", version = "";
        try {
            model = URLEncoder.encode(Build.MODEL, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            version = URLEncoder.encode(Build.VERSION.RELEASE, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        buffer.append("android/").append(DYAppUtils.getVersionName());
        buffer.append(" (android ").append(version);
        buffer.append("; ; ").append(model).append(")");
        return buffer.toString();
    }

    @Override
    public void onCheckComplete() {
        // Only logs a message when DYNetTime reports completion.
        LogUtil.debug("时间校对完毕的回调");
    }
}
