/*
 * Holds the process-wide SDK state in a singleton that is created on first use. init reads the app
 * id and key from manifest metadata, falls back to the init Bundle, picks the server environment
 * and certify provider, and reports the outcome through the init agent and the host Callback.
 * showFloatMainView checks overlay permission, initialisation and login before it shows the MAIN
 * float and raises the show event. The live service later binds its ILiveServiceApi here, so
 * notifyExtraDataChanged can forward data while pushing. release stops that service and drops the
 * singleton, but the static third id and key keep their values.
 */
package com.evmeto.livesdk;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYMetaUtils;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.SDKHostAPI;
import com.evmeto.livesdk.base.api.StartLivingHelper;
import com.evmeto.livesdk.base.api.bean.UserBean;
import com.evmeto.livesdk.certification.DYCertifyContext;
import com.evmeto.livesdk.certification.DYCertifyProviderType;
import com.evmeto.livesdk.eventcallback.DyPageExposureCallback;
import com.evmeto.livesdk.eventcallback.agent.DyPageExposureCallbackAgent;
import com.evmeto.livesdk.eventcallback.agent.DySdkInitCallbackAgent;
import com.evmeto.livesdk.floatUI.FloatUIManager;
import com.evmeto.livesdk.i.IFloatUI;
import com.evmeto.livesdk.i.ILiveServiceApi;
import com.evmeto.livesdk.utils.DependencyKit;
import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.livesdk.utils.ToastUtils;
import com.evmeto.sdk.net.callback.APISubscriber;

public class DouyuLiveSDK implements IDouyuLiveSDK {

    /**
     * Keys read from the init Bundle. The certify type is read as an int that defaults to 0.
     */
    private static final String INITIAL_KEY_THIRD_ID = "third_id"; //应用Id
    private static final String INITIAL_KEY_SDK_KEY = "sdk_key";
    private static final String INITIAL_KEY_CERTIFY_PROVIDER = "certify_type";
    
    /**
     * Manifest metadata names. A non-empty metadata value takes precedence over the Bundle value
     * for the same setting.
     */
    private static final String KEY_METADATA_APPID = "DOUYU_LIVESDK_APP_ID";
    private static final String KEY_METADATA_APPKEY = "DOUYU_LIVESDK_APP_KEY";

    /**
     * Static, so the two static getters can read these without the instance. init overwrites them,
     * and release leaves them as they are.
     */
    private static String ThirdId = ""; //Third ID
    private static String SDK_Key = ""; //SDK key
    private static String host = "";

    /**
     * Public and written directly by the live service: true on push success, and false on stop, on
     * push failure or when the service is destroyed.
     */
    public boolean isLiving; //当前是否正在直播
    private static DouyuLiveSDK instance;
    private Application mApplication;
    private boolean isInited = false;
    /**
     * The service resets this to false on every onStartCommand.
     */
    private boolean isCustomPushStream = false;
    private Callback mCallback;
    private DYCertifyProviderType mCertifyProviderType = DYCertifyProviderType.DEFAULT;
    /**
     * Set only through bindService, which the service calls on push success. release does not
     * clear it.
     */
    private ILiveServiceApi mServiceApi;

    private DouyuLiveSDK() {
    }

    public static DouyuLiveSDK getInstance() {
        // Locking on the class stops two threads from each creating an instance.
        synchronized (DouyuLiveSDK.class) {
            if (instance == null) {
                instance = new DouyuLiveSDK();
            }
        }
        return instance;
    }

    public Application getApplication() {
        // Null before init or after release. The no-argument startLiveService passes this on and
        // then returns early on the null context.
        if (mApplication == null) {
            LogUtil.error("Application对象为空！未调用init或已经调用了release");
        }
        return mApplication;
    }

    /**
     * application and initialParam are dereferenced without checks, so both must be non-null. For
     * example, a metadata key plus a Bundle third_id of "abc" fills both values and init proceeds.
     * If either value is still empty, init reports failure, leaves isInited false and skips
     * DependencyKit and the environment setup. host defaults to "release".
     */
    @Override
    public void init(Application application, Bundle initialParam, Callback callback) {
        LogUtil.error("=================初始化SDK===============");
        LogUtil.debug("初始化信息：\napplication = " + application.getClass().getSimpleName() + "\nbundle = " + initialParam);

        mApplication = application;
        mCallback = callback;
        SDK_Key = DYMetaUtils.getMetaData(application, KEY_METADATA_APPKEY);
        if (TextUtils.isEmpty(SDK_Key)){
            SDK_Key = initialParam.getString(INITIAL_KEY_SDK_KEY, "");
        }
        ThirdId = DYMetaUtils.getMetaData(application, KEY_METADATA_APPID);
        if (TextUtils.isEmpty(ThirdId)){
            ThirdId = initialParam.getString(INITIAL_KEY_THIRD_ID, "");
        }
        host = initialParam.getString("host", "release");

        // The certify type is stored before validation, so it is kept even when init then fails.
        mCertifyProviderType = DYCertifyProviderType.matchInitialParams(initialParam.getInt(INITIAL_KEY_CERTIFY_PROVIDER, 0));
        // 检查初始化参数
        if (TextUtils.isEmpty(ThirdId) || TextUtils.isEmpty(SDK_Key)) {
            LogUtil.error("缺少必要参数:_" + INITIAL_KEY_THIRD_ID + "=" + ThirdId + "_" + INITIAL_KEY_SDK_KEY + "=" + SDK_Key);
            callbackInit(false);
            return;
        }
        // Dependencies and the environment are set up before the flag flips and the success
        // callback fires.
        DependencyKit.init(application);
        SDKHostAPI.setEnvironment(host);
        isInited = true;
        callbackInit(true);
    }

    /**
     * 展示SDK的主悬浮界面
     */
    @Override
    public void showFloatMainView() {
        // The overlay permission is checked before the init check, once an application is set.
        // After the permission screen, the Runnable reruns this whole method.
        if (mApplication != null && !ApplyFloatPermissionActivity.hasOverlayPermission(mApplication)){
            LogUtil.error("申请悬浮窗权限");
            ApplyFloatPermissionActivity.start(mApplication, new Runnable() {
                @Override
                public void run() {
                    showFloatMainView();
                }
            });
            return;
        }

        if (!isInited) {
            LogUtil.error("SDK未初始化");
            return;
        }
        // A logged-in user needs fetched user info before MAIN is shown, and a failed fetch only
        // toasts, leaving the float hidden. A logged-out user sees MAIN at once.
        if (UserInfoManager.getInstance().isLogin()) {
            if (UserInfoManager.getInstance().hasUserInfo()) { //已经获取了当前用户信息
                FloatUIManager.getInstance().showTag(IFloatUI.FloatTag.MAIN);
                callbackOnMainShow();
            } else { //获取当前用户信息
                StartLivingHelper.getUserInfo(UserInfoManager.getInstance().getCacheKey())
                        .subscribe(new APISubscriber() {
                            @Override
                            protected void onError(int code, String msg, Throwable throwable) {
                                ToastUtils.showToast("斗鱼用户信息获取失败");
                            }

                            @Override
                            public void onNext(Object data) {
                                // The bean is cast but none of its fields are read here. Its
                                // arrival alone triggers MAIN.
                                onUserInfo((UserBean) data);
                            }

                            private void onUserInfo(UserBean data) {
                                FloatUIManager.getInstance().showTag(IFloatUI.FloatTag.MAIN);
                                callbackOnMainShow();
                            }
                        });
            }
        } else {
            FloatUIManager.getInstance().showTag(IFloatUI.FloatTag.MAIN);
            callbackOnMainShow();
        }
    }


    /**
     * 释放SDK占用的资源
     */
    @Override
    public void release() {
        LogUtil.error("=================释放SDK===============");
        // Returns before clearing anything when the shared environment application is null, so
        // isInited and the rest keep their values.
        if(DYEnvConfig.application == null){
            return;
        }
        // Stopping the started service leads to its onDestroy, which releases the recorder and
        // disconnects danmu.
        DYEnvConfig.application.stopService(new Intent(DYEnvConfig.application, DouyuLiveService.class));
        mApplication = null;
        mCertifyProviderType = DYCertifyProviderType.DEFAULT;
        // The next getInstance builds a new object with default fields. References held elsewhere
        // still point at this one.
        instance = null;
        isInited = false;
        FloatUIManager.clearInstance();
        DYCertifyContext.INSTANCE.release();
    }

    @Override
    public void notifyExtraDataChanged(int code, int index, String value) {
        if (!isInited) {
            LogUtil.error("notifyExtraDataChanged=======> SDK未初始化");
            return;
        }
        // An event is forwarded only when a service API is bound and its isPushing returns true.
        // Otherwise it is logged and dropped. The API is bound when the push reports code 0.
        if (mServiceApi != null && mServiceApi.isPushing()) {
            mServiceApi.sendPrivateData(code, index, value);
            return;
        }
        LogUtil.error("notifyExtraDataChanged=======> 当前没有开播");
    }

    @Override
    public void hideCurrFloating() {
        FloatUIManager.getInstance().detachCurrentFloat();
    }

    @Override
    public void showCurrFloating() {
        FloatUIManager.getInstance().reattachCurrentFloat();
    }

    /**
     * Toggles rather than sets, so two calls restore the earlier mode. isPause reads the same
     * mode.
     */
    @Override
    public void pauseLive() {
        FloatUIManager.getInstance().togglePrivacyMode();
    }

    @Override
    public boolean isPause() {
        return FloatUIManager.getInstance().isPrivacyMode();
    }

    /**
     * 获取初始化时得到的三方Id
     */
    public static String getInitialKeyThirdId() {
        return ThirdId;
    }

    /**
     * 获取初始化时得到的key
     */
    public static String getInitialKeySdkKey() {
        return SDK_Key;
    }

    //<editor-fold desc="Callback">
    public void callbackInit(boolean isInited) {
        // The parameter shadows the field, so this reports the passed outcome and never changes
        // isInited. The agent is told before the host Callback, and the Callback may be null.
        if (isInited) {
            DySdkInitCallbackAgent.getInstance().initSuccess();
        } else {
            DySdkInitCallbackAgent.getInstance().initFailed();
        }
        if (mCallback != null) {
            mCallback.onInitResult(isInited);
        }
    }

    /**
     * Pairs with callbackOnMainClose: each reports the MAIN page to the exposure agent (resume or
     * pause) and then to the host.
     */
    public void callbackOnMainShow() {
        DyPageExposureCallbackAgent.getInstance().onResume(DyPageExposureCallback.PAGE_MAIN_TAG);
        if (mCallback != null) {
            mCallback.onSDKInfo(Callback.EventCode.EVENT_FLOAT_MAIN_VIEW_SHOW, null);
        }
    }

    public void callbackOnMainClose() {
        DyPageExposureCallbackAgent.getInstance().onPause(DyPageExposureCallback.PAGE_MAIN_TAG);
        if (mCallback != null) {
            mCallback.onSDKInfo(Callback.EventCode.EVENT_FLOAT_MAIN_VIEW_DISMISS, null);
        }
    }

    /**
     * Live start and end events go only to the host Callback, not to an agent.
     */
    public void callbackOnLiveStart() {
        if (mCallback != null) {
            mCallback.onSDKInfo(Callback.EventCode.EVENT_LIVE_START, null);
        }
    }

    public void callbackOnLiveEnd() {
        if (mCallback != null) {
            mCallback.onSDKInfo(Callback.EventCode.EVENT_LIVE_END, null);
        }
    }
    //</editor-fold>

    public DYCertifyProviderType getCertifyProviderType() {
        return mCertifyProviderType;
    }

    public boolean isCustomPushStream() {
        return isCustomPushStream;
    }

    public void setCustomPushStream(boolean customPushStream) {
        isCustomPushStream = customPushStream;
    }

    public boolean isInited() {
        return isInited;
    }

    /**
     * The service calls this on push success, and notifyExtraDataChanged uses the bound API from
     * then on.
     */
    public void bindService(ILiveServiceApi api) {
        mServiceApi = api;
    }

}
