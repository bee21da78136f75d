/*
 * Parses a JSON command from the host app, runs the action named by its "func" field, and returns
 * the same object with "state" set to "1" or "0", sometimes with "reason" or "isUsed" added.
 * openSDK checks the init config, initializes the shared state held by CCRecordLiveSDKMgr and
 * keeps a video or audio controller in sdkController. setRoomInfo and getLiveInfo are forwarded to
 * that controller, while restartAudioCapture and other registered commands are posted as
 * SdkControllEvent on the default EventBus. closeSDK calls destroy, which tears most things down
 * at once and clears the controller and hasInit 300 ms later on mHandler.
 */
package com.netease.ccrlsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.netease.cc.auth.AuthTcpRequests;
import com.netease.cc.common.config.ScreenRecordManager;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.controller.login.LoginManager;
import com.netease.cc.controller.login.LoginTask;
import com.netease.cc.onlinedata.GiftConfigHelper;
import com.netease.cc.tcp.TcpReconnectManager;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.app.AppActivityManager;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app.LiveControllerHolder;
import com.netease.cc.utils.app2.DeviceInfo;
import com.netease.cc.utils.text.StringUtil;
import com.netease.cc.utils.thread.MainThreadHelper;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.utils.url.ParsedUrl;
import com.netease.ccrlsdk.live.CCRecordLiveService;
import com.netease.ccrlsdk.live.SkinManager;
import com.netease.ccrlsdk.utils.MetricsCollector;
import com.netease.ccrlsdk.utils.sdkbridge.AudioSDKController;
import com.netease.ccrlsdk.utils.sdkbridge.SDKController;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;
import com.netease.ccrlsdk.utils.sdkbridge.SdkConstants;
import com.netease.ccrlsdk.utils.sdkbridge.SdkControllEvent;
import com.netease.ccrlsdk.utils.sdkbridge.VideoSDKController;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one piece of mutable state, sdkController, which the command switch reads and writes and
 * the delayed teardown in destroy clears.
 */
public final class JsonControlHandler {


    /**
     * Set only by a successful "openSDK" and cleared only by the delayed teardown in destroy, so it
     * stays non-null for up to 300 ms after a close.
     */
    SDKController sdkController;

    /**
     * 实际执行 controllSDK
     */
    final String controlSdk(String jsonString){
        CLog.i("CCRecordLiveSDKMgr", "controllSDK jsonString = " + jsonString);

        // Stays empty when the input is not valid, when parsing fails before anything is set, or
        // when setRoomInfo or getLiveInfo arrives with no controller.
        String reply = "";

        if (StringUtil.isValid(jsonString)) {

            CCRecordLiveSDKMgr instance = CCRecordLiveSDKMgr.getInstance();
            JSONObject jsonObject = null;
            try {
                // A malformed string throws here, which leaves jsonObject null, so the catch block
                // only logs.
                jsonObject = new JSONObject(jsonString);
                String methodId = jsonObject.optString("func");
                switch (methodId){
                    case "openSDK":

                        // The config is replaced before the "already started" check, so a repeated
                        // openSDK overwrites the stored config even when it is rejected.
                        instance.liveSdkInitConfig = LiveSDKInitConfig.fromJson(jsonObject,instance.ccLiveSDKCallback);

                        SDKController sdkController = null;

                        // Because the field stays set for 300 ms after closeSDK, an openSDK sent
                        // inside that window is rejected with "had start sdk".
                        if (this.sdkController != null) {
                            jsonObject.put("state", "0");
                            jsonObject.put("reason", "had start sdk");
                            reply = jsonObject.toString();
                        } else if (instance.liveSdkInitConfig.liveType == 1) {

                            // liveType 1 selects the video controller and 2 the audio controller;
                            // any other value gets "param type error".
                            sdkController = new VideoSDKController();
                            // initLive returns "" on success or an error text. On failure the
                            // local is nulled so that a failed controller is never stored.
                            String checkMsg = initLive(instance.mContext,sdkController);
                            if (StringUtil.isNullOrEmpty(checkMsg)) {
                                jsonObject.put("state", "1");
                            } else {
                                jsonObject.put("state", "0");
                                jsonObject.put("reason", checkMsg);
                                sdkController = null;
                            }
                            reply = jsonObject.toString();

                        } else if (instance.liveSdkInitConfig.liveType == 2) {

                            sdkController = new AudioSDKController();

                            String checkMsg = initLive(instance.mContext,sdkController);
                            if (StringUtil.isNullOrEmpty(checkMsg)) {
                                jsonObject.put("state", "1");
                            } else {
                                jsonObject.put("state", "0");
                                jsonObject.put("reason", checkMsg);
                                sdkController = null;
                            }
                            reply = jsonObject.toString();

                        } else {
                            jsonObject.put("state", "0");
                            jsonObject.put("reason", "param type error");
                            reply = jsonObject.toString();
                        }
                        // a running controller is kept when the sdk was already started
                        if (sdkController != null || this.sdkController == null) {
                            // Traces: already running gives a null local and a non-null field, so
                            // the field is kept. A fresh success stores the new controller. A
                            // fresh failure stores null.
                            this.sdkController = sdkController;
                        }
                        break;
                    case "updateTicketInfo":
                        // Ticket data is applied only while the record-live login is absent;
                        // otherwise nothing changes, but "state" is still "1".
                        if (!LoginManager.getInstance().isRecordLiveLoggedIn()) {
                            if (jsonObject.has("ticketType")) {
                                int ticketType = jsonObject.optInt("ticketType");

                                // For example, ticketType 3 gives state "0" with no reason, and
                                // the stored token is left as it was.
                                if (!isValidTicketType(ticketType)) {
                                    jsonObject.put("state", "0");
                                    reply = jsonObject.toString();

                                    break;
                                } else if (instance.liveSdkInitConfig != null) {
                                    instance.liveSdkInitConfig.ticketType = ticketType;
                                }
                            }

                            // A missing "unisdkTicket" gives "", which replaces any token stored
                            // earlier.
                            String loginToken = jsonObject.optString("unisdkTicket");

                            CCRecordLiveSDKMgr sdkMgr = CCRecordLiveSDKMgr.getInstance();
                            LiveSDKInitConfig sdkInitConfig = sdkMgr.liveSdkInitConfig;

                            sdkMgr.loginToken = loginToken;


                            // Before openSDK has initialized the SDK, the token is only stored; a
                            // login is attempted only after initialization and while not logged
                            // in.
                            if (sdkMgr.hasInitSDK() && !LoginManager.getInstance().loggedIn) {
                                if (sdkInitConfig != null && isValidTicketType(sdkInitConfig.ticketType)) {
                                    if (StringUtil.isValid(sdkMgr.loginToken)) {
                                        // Builds a login from the stored token with auto login off
                                        // and retry on, then runs it.
                                        LoginTask.LoginTaskBuilder builder = LoginTask.create(200, "", sdkMgr.loginToken, "");
                                        builder.autoLogin = false;
                                        builder.retry = true;
                                        builder.build().execute();
                                    }
                                } else {
                                    // The token is logged only as "***" or an empty string, never
                                    // in clear.
                                    CLog.w("CCRecordLiveSDKMgr", "开播参数错误，ticketType = " + (sdkInitConfig != null ? sdkInitConfig.ticketType : "-1") + "loginToken = " + (StringUtil.isValid(sdkMgr.loginToken) ? "***" : ""));
                                }
                            }

                        }

                        jsonObject.put("state", "1");
                        reply = jsonObject.toString();

                        break;
                    case "intentWithOpenUrl":

                        // "isUsed" tells the host whether the URL was consumed; an unused URL
                        // still gets "state" "1".
                        if (!instance.hasInitSDK()) {
                            jsonObject.put("isUsed", "0");
                            jsonObject.put("state", "1");
                            reply = jsonObject.toString();
                            break;
                        }

                        String url = jsonObject.optString("url");
                        ParsedUrl parsedUrl = ParsedUrl.parse(url);
                        // Only URLs whose parsed scheme is exactly "zhimaauth" are handled; an
                        // unparsable URL counts as not handled.
                        boolean zhimaUrl = parsedUrl != null && ("zhimaauth".equals(parsedUrl.scheme));

                        if (!zhimaUrl || AppContextHolder.getTopActivity() == null) {
                            jsonObject.put("isUsed", "0");
                            jsonObject.put("state", "1");
                            reply = jsonObject.toString();

                            break;
                        }

                        // Set before the login check, so a zhimaauth URL counts as used even when
                        // no login exists and no request is sent.
                        jsonObject.put("isUsed", "1");

                        Activity topActivity = AppContextHolder.getTopActivity();
                        if (CCRecordLiveSDKMgr.getInstance().hasInitSDK() && UserConfig.isLogin()) {
                            if (zhimaUrl && topActivity != null) {
                                final String bizNo = parsedUrl.parameterMap.get("biz_no");
                                // The result request for the "biz_no" parameter is posted to the
                                // UI thread, so it runs after this call has returned its reply.
                                MainThreadHelper.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AuthTcpRequests.zhimaCertifyResult(bizNo);
                                    }
                                });
                            }
                        }

                        jsonObject.put("state", "1");
                        reply = jsonObject.toString();

                        break;
                    case "setGameRoleInfo":
                        String gameRoleInfo = jsonObject.optString("gameRoleInfo");
                        // Stored as given; a missing field stores "".
                        instance.gameRoleInfo = gameRoleInfo;
                        jsonObject.put("state", "1");
                        reply = jsonObject.toString();
                        break;
                    case "setRoomInfo":
                    case "getLiveInfo":

                        // The whole object is forwarded, and the controller's return value becomes
                        // the reply instead of this object.
                        if (this.sdkController != null) {
                            reply = this.sdkController.controllSDK(jsonObject);
                        }

                        break;
                    case "restartAudioCapture":

                        // The event is posted only after initialization; before that the reply is
                        // "state" "0" and nothing is posted.
                        if (instance.hasInitSDK()) {
                            EventBus.getDefault().post(new SdkControllEvent(methodId, jsonObject));
                            jsonObject.put("state", "1");
                        } else {
                            jsonObject.put("state", "0");
                        }
                        reply = jsonObject.toString();

                        break;
                    case "closeSDK":
                        // destroy returns early when the SDK was never initialized, yet the reply
                        // still reports "state" "1".
                        destroy();
                        jsonObject.put("state", "1");
                        reply = jsonObject.toString();
                        break;
                    default:
                        // 其他已登记的接口方法通过事件分发处理
                        boolean checkHasInterfaceMethodId = SdkConstants.checkHasInterfaceMethodId(methodId);
                        // A func that is neither handled above nor registered in SdkConstants gets
                        // "state" "0" with a reason.
                        if (checkHasInterfaceMethodId) {
                            EventBus.getDefault().post(new SdkControllEvent(methodId, jsonObject));
                            jsonObject.put("state", "1");
                            reply = jsonObject.toString();
                        } else {
                            jsonObject.put("state", "0");
                            jsonObject.put("reason", "methodId not found,please check");
                            reply = jsonObject.toString();
                        }

                        break;

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Only the try block below depends on this check; the two log lines run in every
                // case. The returned reply keeps what was set before the failure, usually the
                // empty string.
                if (jsonObject != null)
                    try {
                        jsonObject.put("state", "0");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    CLog.w("CCRecordLiveSDKMgr", "controllSDK error jsonString = " + jsonString);
                    CLog.w("CCRecordLiveSDKMgr", "controllSDK error", e);

            }
        }

        CLog.i("CCRecordLiveSDKMgr", "controllSDK jsoncalback = " + reply);
        return reply;
    }


    /**
     * Returns the message of the first failed check, or "" when all pass. The null check must come
     * first because every later check reads config. The final check resolves "<prefix>:", e.g.
     * "mygame:", against the activities that accept default intents, so the host must declare that
     * scheme.
     */
    private static String checkInitConfig(Context context, LiveSDKInitConfig config) {
        if (config == null) {
            return "live param error";
        }
        if (config.CCLiveSDKCallback == null) {
            return "should setCcLiveSdkCallback before initLive";
        }

        if (StringUtil.isNullOrEmpty(config.gameType) || StringUtil.isNullOrEmpty(config.gameName)) {
            return "live param error :check gametype and gamename";
        }

        if (context == null) {
            return "context null";
        }

        // Passes when loginType is 100, when ticketType is 1 or 7, or when urs is non-empty. For
        // example, ticketType 0 with an empty urs fails unless loginType is 100.
        if (LoginManager.getInstance().loginType != 100
                && !isValidTicketType(config.ticketType) && StringUtil.isNullOrEmpty(config.urs)) {
            return "no target ticketType and  no urs data";

        }

        if (StringUtil.isEmpty(config.intentSchemePrefix)) {
            return "not set urlScheme";
        }
        Intent intent = new Intent();
        Uri schemeUrlUri = Uri.parse(config.intentSchemePrefix + ":");
        intent.setData(schemeUrlUri);
        List intentList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (intentList.size() <= 0) {
            return "AndroidManifest no urlScheme intent";
        }

        return "";
    }

    /**
     * Runs the config check, initializes the SDK, then opens the controller with a flag that says
     * whether a login is already present or possible by ticket. It returns "" on success, or the
     * error text for openSDK to report.
     */
    private static String initLive(@NonNull Context context, SDKController controller) {
        CCRecordLiveSDKMgr instance = CCRecordLiveSDKMgr.getInstance();
        LiveSDKInitConfig liveSdkInitConfig = instance.liveSdkInitConfig;

        // Rejects a second start while hasInit is still set, including during the 300 ms before
        // destroy's delayed teardown clears it.
        if (instance.hasInitSDK()) {
            return "had start sdk";
        }
        String checkMsg = checkInitConfig(context, liveSdkInitConfig);
        if (StringUtil.isNullOrEmpty(checkMsg)) {

            // Initialization runs before the login state is read below.
            initSdk(context);

            //自动登录不成功，外部调用 updateTicketInfo 时候进行sdk login
            LoginManager loginManagerOfCCRecordLive = LoginManager.getInstance();
            boolean isAutoLoggedIn = loginManagerOfCCRecordLive.isRecordLiveLoggedIn();

            // Also true for login type 100, which the config check exempts from the ticket and urs
            // requirement.
            boolean canLoginByTicket = isValidTicketType(liveSdkInitConfig.ticketType)
                    || loginManagerOfCCRecordLive.loginType == 100;

            if (!isAutoLoggedIn) {
                // Stored user config is cleared whenever the auto login did not succeed.
                UserConfig.clear();
            }


            // For example, a user who is not logged in with ticketType 7 gets true. With
            // ticketType 0, loginType not 100 and only urs data, the argument is false.
            controller.openSDK(
                    isAutoLoggedIn || canLoginByTicket
            );

            return checkMsg;

        } else {
            // The toast shows on every failed check, alongside the message returned to openSDK.
            ToastUtil.showToastRes(context, R.string.ccrlsdk_tip_un_support_init_data, Toast.LENGTH_SHORT);
            return checkMsg;
        }
    }

    /**
     * Marks the SDK as initialized, runs the initializer, then logs timing and versions and sets
     * the skin game id.
     */
    private static void initSdk(@NonNull Context context) {
        CCRecordLiveSDKMgr instance = CCRecordLiveSDKMgr.getInstance();

        // Measures only the initializer call and logs the elapsed milliseconds.
        long start = System.currentTimeMillis();
        // hasInit is set before the initializer, whose async task checks the link only when the
        // SDK counts as initialized; set after it, that check could run first and leave the link down.
        instance.hasInit = true;
        CCRecordLiveSdkInitializer.initSdk(instance.isDebugMode(), context);

        long take = System.currentTimeMillis() - start;
        Log.i("TAG_SDK", String.format(Locale.getDefault(), "init take:%s(ms)", take));

        String sdkVersion = DeviceInfo.getOsVersion();
        int versionCode = DeviceInfo.getVersionCode();
        String versionString = DeviceInfo.getVersionString();
        String versionName = DeviceInfo.getVersionName();
        CLog.i("TAG_SDK", "sdk version:" + sdkVersion + " version code:" + versionCode + " version name:" + versionString + " big version code:" + versionName + " form app：" + instance.liveSdkInitConfig.intentSchemePrefix + " gametname = " + instance.liveSdkInitConfig.gameName);

        SkinManager.getInstance().setGameId(instance.liveSdkInitConfig.gameType);

    }


    /**
     * Does nothing unless the SDK is initialized. Otherwise it finishes activities, stops metrics,
     * unbinds the service, releases login, event and gift state, and then defers the network
     * shutdown and the clearing of state by 300 ms.
     */
    final void destroy() {
        if (!CCRecordLiveSDKMgr.getInstance().hasInitSDK()) {
            return;
        }

        final CCRecordLiveSDKMgr instance = CCRecordLiveSDKMgr.getInstance();
        Log.i("TAG_SDK", "CCRecordLiveSDKMgr destroy", true);

        // The background thread is quit first, and then its handler's pending messages are
        // dropped.
        if (instance.mBackgroundHandlerThread != null) {
            instance.mBackgroundHandlerThread.quit();
        }
        if (instance.mBackgroundHandler != null) {
            instance.mBackgroundHandler.removeCallbacksAndMessages(null);
        }

        AppActivityManager.getInstance().finishAllActivities();

        MetricsCollector.getInstance().stop();

        if (DeviceInfo.isServiceRunning(AppContextHolder.getApplication(), CCRecordLiveService.class.getName())) {
            Log.i("TAG_SDK", "CCRecordLiveSDKMgr destroy CCRecordLiveService.unbindService()", true);
            CCRecordLiveService.unbind();
        }
        LoginManager.destroy();
        EventBusHelper.unregister(instance);
        GiftConfigHelper.clearGiftMap();
        // Resets the shared recording flag directly, so later readers do not see a recording still
        // running after destroy.
        ScreenRecordManager.getInstance().isRecording = false;
        LiveControllerHolder.setProvider(null);
        AppContextHolder.recordActivity(null);

        // Clears every pending task, including an earlier delayed teardown. Two destroy calls 50
        // ms apart therefore run the teardown once, 300 ms after the second call, because hasInit
        // is still true when the second call arrives.
        instance.mHandler.removeCallbacksAndMessages(null);
        instance.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Network and SDK services are stopped inside the delayed task, not during the
                // immediate part of destroy.
                TcpReconnectManager.destroy();
                TCPClient.getInstance().onDestroy();
                CCRecordLiveSdkInitializer.stopSdkServices();

                TcpHelper.getInstance().cancelAll();
                SdkCallBackMsg.clearPool();
                // The controller and hasInit are cleared last, so openMainActivity and the
                // "already started" checks still see the old session until this task runs.
                sdkController = null;
                instance.hasInit = false;
            }
        },300);
    }

    /**
     * Does nothing when no controller is stored, such as before openSDK, after a failed open, or
     * once the delayed teardown has run.
     */
    public final void openMainActivity() {
        if (sdkController!=null)
        {
            sdkController.openMainActivity();
        }
    }


    /**
     * Only ticket types 1 and 7 are accepted; for example, 0 and 2 return false.
     */
    public static boolean isValidTicketType(int ticketType) {
        return ticketType == 1 || ticketType == 7;
    }
}
