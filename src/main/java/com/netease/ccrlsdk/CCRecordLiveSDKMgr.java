package com.netease.ccrlsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.netease.ccrlsdk.utils.sdkbridge.SDKController;

/**
 * Entry of the live SDK for the host game (static, as game engines call Java): hand over the game
 * activity and the event callback, then drive the SDK with JSON commands (controllSDK). Events go back
 * to the callback on the main thread.
 */
public final class CCRecordLiveSDKMgr {

    private static final CCRecordLiveSDKMgr INSTANCE = new CCRecordLiveSDKMgr();

    /** The application. */
    public Context mContext;
    public Activity mTopActivity;
    public Activity mGameActivity;
    public Handler mHandler = new Handler(Looper.getMainLooper());
    /** Events go through their own handler: destroy clears mHandler's queue, not the events sent before it. */
    private final Handler eventHandler = new Handler(Looper.getMainLooper());
    public Handler mBackgroundHandler;
    public HandlerThread mBackgroundHandlerThread;
    boolean hasInit;
    LiveSDKInitConfig liveSdkInitConfig;
    CCLiveSDKCallback ccLiveSDKCallback;
    public String loginToken;
    String gameRoleInfo;
    private final JsonControlHandler controlHandler = new JsonControlHandler();

    private CCRecordLiveSDKMgr() {
    }

    public static CCRecordLiveSDKMgr getInstance() {
        return INSTANCE;
    }

    /** The host hands over its game activity; the SDK's screens start from it. */
    public static void init(Activity gameActivity) {
        INSTANCE.mGameActivity = gameActivity;
        INSTANCE.mContext = gameActivity.getApplication();
    }

    public static void setCcLiveSdkCallback(CCLiveSDKCallback callback) {
        INSTANCE.ccLiveSDKCallback = callback;
    }

    /** Runs one JSON command ({"func": ...}) and returns its answer. */
    public static String controllSDK(String json) {
        return INSTANCE.controlHandler.controlSdk(json);
    }

    void initHandler() {
        mHandler = new Handler(Looper.getMainLooper());
        if (mBackgroundHandlerThread == null || !mBackgroundHandlerThread.isAlive()) {
            mBackgroundHandlerThread = new HandlerThread("ccrlsdk-background");
            mBackgroundHandlerThread.start();
        }
        mBackgroundHandler = new Handler(mBackgroundHandlerThread.getLooper());
    }

    public boolean hasInitSDK() {
        return hasInit;
    }

    public LiveSDKInitConfig getLiveSdkInitConfig() {
        return liveSdkInitConfig;
    }

    boolean isDebugMode() {
        return liveSdkInitConfig != null && liveSdkInitConfig.isDebug;
    }

    public boolean isUnisdkTargetTicketType(int ticketType) {
        return JsonControlHandler.isValidTicketType(ticketType);
    }

    public void onEventCallBack(final String json) {
        eventHandler.post(() -> {
            CCLiveSDKCallback callback = ccLiveSDKCallback;
            if (callback != null) {
                callback.onEventCallBack(json);
            }
        });
    }

    public SDKController getCcSDKController() {
        return controlHandler.sdkController;
    }

    public String getGameRoleInfo() {
        return gameRoleInfo;
    }

    public void openMainActivity() {
        controlHandler.openMainActivity();
    }

    public void destroy() {
        controlHandler.destroy();
    }
}
