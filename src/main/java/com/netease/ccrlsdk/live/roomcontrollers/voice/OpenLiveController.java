/*
 * Runs a screen-capture live broadcast: it creates and configures the streaming engine, reacts to
 * its event codes, tells the server over TCP that a broadcast started or stopped, and retries or
 * aborts when the stream fails. Control mostly passes through mainHandler: onLiveChainStart posts
 * message 5 to build and start the engine and a delayed message 7 as a start timeout. Engine event
 * 1002 records the stream address, and event 1003 sends the start request, whose reply posts
 * message 1 (success) or 2 (failure). Stream failures go through restartOrFinishLive, which
 * schedules message 3 (engine restart) inside a 30 second window and then gives up with
 * showLiveError. Teardown runs finishLive, then finishLiveWithoutEnd, then finishLiveQuietly and
 * destroyInternal; the toolbar buttons drive mute, pause and stop.
 */
package com.netease.ccrlsdk.live.roomcontrollers.voice;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjection;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.broadcast.NetworkChangeEvent;
import com.netease.cc.token.model.TokenHolder;
import com.netease.cc.common.flag.FlagHolder;
import com.netease.cc.common.api.ApiRequests;
import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.ScreenRecordManager;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.rx2.ResultObserver;
import com.netease.cc.common.rx2.transformer.Rx2Schedulers;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.ui.DialogUtils;
import com.netease.cc.common.ui.EffectDialog;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.common.ui.UiTools;
import com.netease.cc.constants.api.UrlConstants;
import com.netease.cc.controller.uinfo.UserInfoController;
import com.netease.cc.newlive.CCLiveConstants;
import com.netease.cc.newlive.CCLiveEngine;
import com.netease.cc.newlive.CCLiveHelper;
import com.netease.cc.newlive.EngineConfig;
import com.netease.cc.newlive.LiveConfig;
import com.netease.cc.newlive.LiveEventListener;
import com.netease.cc.newlive.LiveUtils;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app.LiveControllerHolder;
import com.netease.cc.utils.app2.DeviceInfo;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.cc.utils.thread.ThreadPool;
import com.netease.cc.utils.ReportUtil;
import com.netease.cc.utils.network.NetWorkUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.CCRecordLiveService;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.LiveRequestHelper;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.ccrlsdk.live.fragment.LiveSettingDialogFragment;
import com.netease.ccrlsdk.live.model.LiveStatus;
import com.netease.ccrlsdk.live.model.LiveUserInfo;
import com.netease.ccrlsdk.live.model.RecordLiveParam;
import com.netease.ccrlsdk.live.model.RestartLiveStatus;
import com.netease.ccrlsdk.live.roomcontrollers.base.RoomControllerGroup;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.model.ToggleFloatWinEvent;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget.LivingFloatWindow;
import com.netease.ccrlsdk.utils.SdkLogoutUtils;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;
import com.netease.ccrlsdk.utils.sdkbridge.SdkControllEvent;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the broadcast state that is shared by engine callbacks, handler messages, TCP replies and
 * EventBus events. It is registered on EventBus from onStart until onExit.
 */
public final class OpenLiveController extends RoomControllerGroup implements View.OnClickListener, LiveEventListener {
    private static final String TAG = "RoomOpenLiveController";
    private ImageView micButton;
    private ImageView livePauseButton;
    private ImageView liveOffButton;
    private ImageView micOffTip;
    private TextView liveTipView;
    private LivingFloatWindow floatWindow;

    /**
     * Key for the TCP start request; destroyInternal cancels any outstanding request with the same
     * key.
     */
    private String startLiveTag = "requestStartLive";

    /**
     * Stays null until handler message 5 runs, and finishLiveQuietly sets it back to null, so most
     * methods that touch it check for null first.
     */
    public CCLiveEngine engine = null;
    /**
     * Becomes LIVING on engine event 1002 or on a successful start reply, and becomes LIVING_STOP
     * in finishLiveQuietly. Event 1002 sets LIVING before the server replies, so a failing start
     * reply that is handled later takes the isLiving() branch of message 2.
     */
    LiveStatus liveStatus = LiveStatus.LIVE_PREVIEW;     //直播状态(状态机)
    /**
     * Follows the restart cycle: CDN_DISCONNECTED from restartOrFinishLive, ENGINE_RESTARTING from
     * restartEngine, START_LIVE_REQUESTING on event 1003, and INIT again after a successful start
     * reply.
     */
    RestartLiveStatus restartStatus = RestartLiveStatus.INIT;
    /**
     * Zero means no failure window is open. restartOrFinishLive stamps the first failure time, and
     * event 1003 clears it back to zero.
     */
    private long cdnDisconnectTime = 0;                   //cdn断开时间 毫秒级
    /**
     * Cleared when event 1003 sends the start request, so a later 1003 sends nothing.
     * restartEngine(true) or finishLiveQuietly sets it again.
     */
    private boolean pendingStartRequest = true;             //metadata发送成功后是否发送开播请求
    /**
     * Passed into buildLiveConfig, so every engine start or restart keeps the current mute state.
     */
    private boolean micMuted = false;                       //麦克风关闭
    public boolean livePaused = false;                       //暂停直播
    /**
     * Guards onViewCreated so the views are looked up and listeners attached only once.
     */
    private boolean viewBound = false;
    /**
     * Only the first success message after a start sends the uid/channel query and the
     * openLiveEvent callback. finishLiveQuietly resets it for the next broadcast.
     */
    private boolean startLiveFirst = true;
    /**
     * Set by finishLive and finishLiveWithoutEnd, and checked in onExit so the live is not finished twice.
     */
    private boolean liveFinished = false;
    /**
     * Taken from the extra of event 1002, or empty when that extra is not a String. It is sent in
     * the start request, and the reply is acted on only while it is valid.
     */
    String videoAddress;

    /**
     * Runs on the main looper. Message codes: 1 start succeeded, 2 start failed (obj may hold an
     * int error code), 3 restart engine, 4 finish with end page, 5 create and start engine, 6
     * network check after a loss, 7 start timeout.
     */
    @SuppressLint("HandlerLeak")
    final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: { // 开播成功
                    CLog.i(TAG, "msg_start_live_success");
                    // The join-queue result is only logged; no other state depends on it.
                    LiveRequestHelper.joinMicQueue().compose(Rx2Schedulers.<JSONObject>defaultTransformer()).subscribe(new ResultObserver() {
                        @Override
                        public void onNext(Object data) {
                            CLog.i(TAG, "join mic queue..." + (JSONObject) data, true);
                        }
                    });

                    if (startLiveFirst) {
                        startLiveFirst = false;
                        int ouid = UserConfig.getUserIntUID();
                        // The response is ignored on success, and errors are only logged.
                        ApiRequests.queryByUidAndCid(ouid, LiveInfoManager.getInstance().channelId, new BaseHttpCallback() {
                            @Override
                            public void onSuccess(Object data, int headerCode) {
                            }

                            @Override
                            public void onError(Exception e, int errorCode) {
                                CLog.e(TAG, e);
                            }
                        });

                        CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain()
                                .addCallbackLabel().put("func", "openLiveEvent").put("liveType",
                                        String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType))
                                .put("state", "1").build());
                    }

                    // Resets the sibling controllers each time a start succeeds, including after a
                    // restart.
                    manager.resetControllers();

                    // Cancels the pending network check and start timeout, so a successful start
                    // is not later turned into an error screen or a second failure.
                    removeMessages(6);
                    removeMessages(7);

                    ToastUtil.showToast(AppContextHolder.getApplication(), AppResHelper.getString(R.string.ccrlsdk_tip_start_live_success), Toast.LENGTH_SHORT);
                    break;
                }
                case 2: {
                    CLog.i(TAG, "msg_start_live_failed");
                    // Reached when the stream already reported LIVING, for example after 1002 and
                    // then a failing start reply. In that case the broadcast is finished through
                    // message 4 and reported as a failed reconnection.
                    if (isLiving()) {
                        mainHandler.sendEmptyMessage(4);
                        CLog.i(TAG, "开播失败，出结束页面", true);

                        CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain()
                                .addCallbackLabel()
                                .put("func", "openLiveEvent")
                                .put("liveType", String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType))
                                .put("state", "0")
                                .put("reason", "重连失败")
                                .build());
                        ReportUtil.sendOpenLiveFailReport("重连失败", String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType));
                    } else {
                        try {
                            // Integer codes arrive from event -4002 (the cmd value) or from the
                            // TCP result. Timeouts post no obj, so the code is 0. A non-int obj
                            // throws and is caught, and finally still posts message 4.
                            int errorCode = msg.obj != null ? (int) msg.obj : 0;
                            String listenerMsg = "";

                            // Maps known server codes to string resources. Case 500 has no break,
                            // but it only falls into an empty default.
                            switch (errorCode) {
                                case 12:
                                    listenerMsg = AppResHelper.getString(R.string.ccrlsdk_title_un_validate);
                                    break;
                                case 400:
                                    listenerMsg = AppResHelper.getString(R.string.ccrlsdk_text_live_invalid);
                                    break;
                                case 403:
                                    listenerMsg = AppResHelper.getString(R.string.ccrlsdk_text_live_black);
                                    break;
                                case 417:
                                    listenerMsg = AppResHelper.getString(R.string.ccrlsdk_text_live_not_enough);
                                    break;
                                case 500:
                                    listenerMsg = AppResHelper.getString(R.string.ccrlsdk_text_live_server_error);
                                default:
                                    break;
                            }
                            // A separate switch for 419 and 420; any code that is not listed
                            // leaves listenerMsg unchanged.
                            switch (errorCode) {
                                case 419:
                                    listenerMsg = AppResHelper.getString(R.string.ccrlsdk_text_live_less_than_18);
                                    break;
                                case 420:
                                    listenerMsg = AppResHelper.getString(R.string.ccrlsdk_text_live_no_real_name);
                                    break;
                                default:
                            }

                            // Toast priority: a mapped text first, then the generic failure for
                            // code 0, then the special 257 text, then a text formatted with the
                            // code. Example: result 417 shows the not-enough text; result 42 shows
                            // the formatted text with 42.
                            if (TextUtils.isEmpty(listenerMsg)) {
                                if (errorCode == 0) {
                                    ToastUtil.showToast(AppContextHolder.getApplication(), AppResHelper.getString(R.string.ccrlsdk_tip_start_live_failed), Toast.LENGTH_LONG);
                                } else {
                                    String codeMsg;
                                    if (errorCode == 257) {
                                        codeMsg = AppResHelper.getString(R.string.ccrlsdk_tip_start_live_failed_257);
                                    } else {
                                        codeMsg = AppResHelper.getString(R.string.ccrlsdk_tip_start_live_failed_with_code, errorCode);
                                    }
                                    ToastUtil.showToast(AppContextHolder.getApplication(), codeMsg, Toast.LENGTH_LONG);
                                }
                            } else {
                                ToastUtil.showToast(AppContextHolder.getApplication(), listenerMsg, Toast.LENGTH_LONG);
                            }
                            CLog.i(TAG, "开播失败, failMsg:" + listenerMsg);

                            CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain()
                                    .addCallbackLabel()
                                    .put("func", "openLiveEvent")
                                    .put("liveType", String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType))
                                    .put("state", "0")
                                    .put("reason", listenerMsg)
                                    .build());
                            ReportUtil.sendOpenLiveFailReport(listenerMsg, String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType));
                        } catch (Exception e) {
                            e.printStackTrace();
                            CLog.e(TAG, "onMsgStartLiveFail = " + e.toString(), true);
                        } finally {
                            // In finally, so the broadcast is finished even if building the
                            // callback or report throws.
                            mainHandler.sendEmptyMessage(4);
                        }
                    }
                    // Drops the pending 60 second timeout so it cannot post a second failure.
                    mainHandler.removeMessages(7);
                    break;
                }
                case 7: { // 60秒超时没有开播
                    CLog.i(TAG, "msg_start_live_waiting_timeout");
                    // Fires only if neither event 1002 nor a successful reply has set LIVING
                    // within the 60 seconds.
                    if (!isLiving()) {
                        CLog.e(TAG, "start live failed!! ----- start live waiting timeout!", true);
                        Message.obtain(mainHandler, 2).sendToTarget();
                    }
                    break;
                }
                case 3: { // 重启SDK
                    CLog.i(TAG, "msg_restart_engine");
                    // Passes false, so the start request after the restart is sent only if
                    // pendingStartRequest is still true.
                    restartEngine(false);
                    break;
                }
                case 4: { // 结束直播(出结束页)
                    CLog.i(TAG, "msg_stop_live");
                    finishLive();
                    break;
                }
                case 5: { // 初始化引擎
                    CLog.i(TAG, "msg_init_engine");
                    // Sends engine log lines to CLog file logging.
                    CCLiveEngine.setLiveUtils(new LiveUtils() {
                        @Override
                        public void log2File(String tag, String msg) {
                            CLog.i(tag, msg, true);
                        }
                    });
                    // System audio is forced only when the mic-audio setting is off.
                    EngineConfig config = new EngineConfig.Builder()
                            .urlType(CCLiveConstants.URL_TYPE.CC)
                            .captureMode(CCLiveConstants.CAPTURE_MODE.SCREEN_LIVE)
                            .forceSysAudio(!LiveInfoManager.getInstance().useMicAudio)
                            .build();
                    CLog.i(TAG, "initEngine-->" + config.toString() + ",forceSysAudio:" + !LiveInfoManager.getInstance().useMicAudio);
                    engine = new CCLiveEngine(AppContextHolder.getApplication(), config);

                    // Image the engine uses as its privacy frame.
                    Bitmap bitmap = AppResHelper.getBitmap(R.drawable.ccrlsdk_img_screen_live_privacy_bm);
                    engine.setPrivacyBitmap(bitmap);

                    engine.enableLog(false);
                    engine.setDevMode(UrlConstants.isDebug);
                    engine.setMLiveCCListener(OpenLiveController.this);
                    try {
                        // inScaled false keeps the watermark at its raw pixel size. If decoding
                        // throws, the same resource is loaded through AppResHelper instead.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inScaled = false;
                        bitmap = BitmapFactory.decodeResource(AppContextHolder.getApplication().getResources(), R.drawable.ccrlsdk_game_watermark, options);
                        engine.setWaterMark(bitmap, 23, 20, 2);
                    } catch (Exception e) {
                        CLog.w(TAG, "setWaterMark error", e);
                        engine.setWaterMark(AppResHelper.getBitmap(R.drawable.ccrlsdk_game_watermark), 23, 20, 2);
                    }

                    // The callback runs on mainHandler; if the projection stops, the broadcast
                    // ends through showLiveError.
                    if (ScreenRecordManager.getInstance().mediaProjection != null) {
                        ScreenRecordManager.getInstance().mediaProjection.registerCallback(projectionCallback, mainHandler);
                    }

                    // User info must be on the engine before startLive; restartEngine and the
                    // resume path keep the same order.
                    setLiveUserInfo();

                    engine.accessVideoLink();
                    // 开始直播
                    engine.startLive(buildLiveConfig());
                    break;
                }
                case 6: {
                    CLog.i(TAG, "msg_check_network_error_stop_live");
                    // Runs 30 seconds after a disconnect event. If the network is back, nothing
                    // happens; otherwise the broadcast ends with the error tip. This last case
                    // needs no break.
                    if (NetWorkUtil.isNetworkAvailable(AppContextHolder.getApplication())) {
                        break;
                    }
                    showLiveError();
                }
            }
        }
    };
    EffectDialog confirmDialog;

    /**
     * Registered in message 5 and unregistered in destroyInternal.
     */
    private MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            super.onStop();
            CLog.i(TAG, "mediaProjectionCallback-->失效");
            showLiveError();
        }
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void destroyInternal() {
        CLog.i(TAG, "RoomOpenLiveController destroyInternal");
        // A null token removes all messages and callbacks, including the restart, timeout and
        // network-check messages.
        mainHandler.removeCallbacksAndMessages(null);
        TcpHelper.getInstance().cancel(startLiveTag);

        if (ScreenRecordManager.getInstance().mediaProjection != null) {
            if (projectionCallback != null) {
                // The callback is removed before stop() so that stopping the projection here does
                // not call showLiveError.
                ScreenRecordManager.getInstance().mediaProjection.unregisterCallback(projectionCallback);
                ScreenRecordManager.getInstance().mediaProjection.stop();
            }
        }
        ScreenRecordManager.getInstance().release();

        String serviceName = CCRecordLiveService.class.getName();
        if (DeviceInfo.isServiceRunning(AppContextHolder.getApplication(), serviceName)) {
            CLog.i(TAG, "RoomOpenLiveController destroyInternal: CCRecordLiveService.unbindService() ");
            CCRecordLiveService.unbind();
        }
    }

    @Override
    public final void onViewCreated(View view) {
        super.onViewCreated(view);

        if (!viewBound) {
            viewBound = true;
            micButton = (ImageView) view.findViewById(R.id.btn_toolbar_mic);
            livePauseButton = (ImageView) view.findViewById(R.id.btn_toolbar_live_pause);
            liveOffButton = (ImageView) view.findViewById(R.id.btn_toolbar_live_off);
            micOffTip = (ImageView) view.findViewById(R.id.img_mic_off_tip);
            liveTipView = (TextView) view.findViewById(R.id.tv_live_tip);

            liveOffButton.setOnClickListener(this);
            livePauseButton.setOnClickListener(this);
            micButton.setOnClickListener(this);

            // Icons are taken from the current state fields, so a view created later shows the
            // current pause and mute state.
            livePauseButton.setImageDrawable(AppResHelper.getDrawable(livePaused ? R.drawable.ccrlsdk_btn_live_pause : R.drawable.ccrlsdk_btn_live_play));
            micButton.setImageDrawable(AppResHelper.getDrawable(micMuted ? R.drawable.ccrlsdk_btn_mic_off : R.drawable.ccrlsdk_btn_mic_on));

            // The view passed in is expected to be a LivingFloatWindow; showErrorTip later looks
            // up toolbar buttons in it.
            floatWindow = (LivingFloatWindow) view;
        }

        // Closes the settings screen if it is on top when the live view appears.
        if (AppContextHolder.getTopActivity() != null && AppContextHolder.getTopActivity() instanceof LiveSettingActivity) {
            AppContextHolder.getTopActivity().finish();
        }

        LiveSettingDialogFragment f;
        if (AppContextHolder.getTopActivity() != null) {
            // The dialog fragment is found by the tag "LiveSettingDialogFragment" and dismissed
            // with state loss allowed.
            if (DialogUtils.isFragmentShowing(AppContextHolder.getTopActivity(), LiveSettingDialogFragment.class)) {
                f = (LiveSettingDialogFragment) AppContextHolder.getTopActivity().getFragmentManager()
                        .findFragmentByTag("LiveSettingDialogFragment");
                if (f != null) {
                    f.dismissAllowingStateLoss();
                }
            }
        }

    }

    @Override
    public final void onStart(Intent intent, RecordLiveParam param) {
        super.onStart(intent, param);

        CLog.i(TAG, "RoomOpenLiveController loadController");
        EventBusHelper.register(OpenLiveController.this);
    }

    @Override
    public final void onExit(Intent intent, boolean isCreating) {
        super.onExit(intent, isCreating);

        CLog.i(TAG, "RoomOpenLiveController unloadController");
        if (!liveFinished) {
            finishLiveWithoutEnd();
        }
        EventBusHelper.unregister(OpenLiveController.this);
    }


    @Override
    public void onLiveChainStart() {
        super.onLiveChainStart();
        if (ScreenRecordManager.getInstance().mediaProjection == null) {
            CLog.i(TAG, "没有获取录屏权限，导致结束直播");
            showLiveError();
            return;
        }

        // When not yet living, the 60 second timeout is armed and then the engine is built through
        // message 5. When already living, only the success steps of message 1 are repeated.
        if (liveStatus != LiveStatus.LIVING) {
            mainHandler.sendEmptyMessageDelayed(7, 60000L);
            mainHandler.sendEmptyMessage(5);
        } else {
            Message.obtain(mainHandler, 1).sendToTarget();
        }
    }

    // 重启引擎 pendingStart-是否要发送startLiveTcp
    public void restartEngine(boolean pendingStart) {
        CLog.i(TAG, "will restartEngine?");
        if (ScreenRecordManager.getInstance().mediaProjection == null) {
            return;
        }
        if (!NetWorkUtil.isNetworkAvailable(AppContextHolder.getApplication())) {
            CLog.w(TAG, "give up \"restart engine...\" --- network isn't Available!!!", true);
            return;
        }
        if (isRestartingEngine() || engine == null) {
            return;
        }
        if (pendingStart) {
            // Makes the 1003 event after the restart send a new start request.
            pendingStartRequest = true;     // 在引擎重启成功后会自动发送startLiveTcp
        }
        // Set before the stop and start so that overlapping calls return early, and so that event
        // 1003 logs it as a restart.
        restartStatus = RestartLiveStatus.ENGINE_RESTARTING;

        setLiveUserInfo();
        CLog.i(TAG, "do restartEngine", true);
        // Stops and starts again with a freshly built config, so quality, projection and mute
        // state are current.
        engine.stopLive();
        LiveConfig config = buildLiveConfig();
        engine.startLive(config);
    }

    /**
     * Builds the config from the current quality setting, the current projection and micMuted; it
     * is called at every engine start.
     */
    private LiveConfig buildLiveConfig() {
        LiveConfig config = new LiveConfig.Builder()
                .withOrientation(1)
                .withLiveQuality(LiveInfoManager.getInstance().quality)
                .withMediaProjection(ScreenRecordManager.getInstance().mediaProjection)
                .matchVideoRatioWithScreen(true)
                .muteAudio(micMuted)
                .build();
        CLog.i(TAG, "LiveConfig-->" + config.toString() + " muteAudio:" + micMuted);
        return config;
    }

    /**
     * Ids are parsed with StringUtil.parseIntOrZero. The JSON is read from the builder, and the
     * engine gets user info only when that JSON is not null; callers ensure engine is non-null.
     */
    private void setLiveUserInfo() {
        int ouid = StringUtil.parseIntOrZero(UserInfoController.getInstance().uid);
        int ccid = StringUtil.parseIntOrZero(UserInfoController.getInstance().ccid);
        int eid = StringUtil.parseIntOrZero(UserInfoController.getInstance().eid);
        LiveUserInfo builder = new LiveUserInfo();
        LiveUserInfo info = builder.ccid(ccid)
                .uid(ouid)
                .eid(eid)
                .context(0)
                .roomId(LiveInfoManager.getInstance().roomId)
                .channelId(LiveInfoManager.getInstance().channelId)
                .transformerId(9)
                .gameType(StringUtil.parseIntOrZero(LiveInfoManager.getInstance().gameType))
                .captureType(CCLiveConstants.CAPTURE_TYPE_SCREEN_RECORDER_SDK)
                .clientType(CCLiveConstants.CLIENT_TYPE_ANDROID_SDK)
                .record(0)
                .liveType("game")
                .deviceSN(AppConfig.getDeviceSN())
                .deviceName(DeviceInfo.getManufacturerAndModel())
                .src(LiveInfoManager.getInstance().src);
        info.title(LiveInfoManager.getLiveTitle());

        JSONObject liveUserInfo = builder.getJson();
        if (liveUserInfo != null) {
            engine.setUserInfo(liveUserInfo);
            CLog.i(TAG, "set live user info... " + liveUserInfo, true);
        } else {
            CLog.w(TAG, "set live user info, but json is null!!!", true);
        }
    }

    @Override
    public void onLiveMsgNew(final int what, int cmd, int a1, final Object extra) {
        // Every event except 1007 and 1008 is reported on the thread pool, so reporting does not
        // block the engine callback.
        if (what != 1007 && what != 1008) {
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    ReportUtil.sendMliveSdkResReport("game", String.valueOf(what), "0");
                }
            });
        }
        switch (what) {
            case 1001:           //视频流创建成功
                CLog.i(TAG, "[onLiveEvent-" + what + "]" + " live stream created success!", true);
                break;

            // Marks the stream as up. After a disconnect it moves restartStatus to CDN_CONNECTED;
            // in both cases it stores the address used by the start request.
            case 1002:     //视频流创建或者断开重连成功
                if (isLiving() && restartStatus == RestartLiveStatus.CDN_DISCONNECTED) {
                    CLog.i(TAG, "[onLiveEvent-" + what + "] live cdn reconnected!" + "  [title] " + LiveInfoManager.getLiveTitle()
                            + ", [address] " + extra, true);
                    restartStatus = RestartLiveStatus.CDN_CONNECTED;
                } else {
                    CLog.i(TAG, "[onLiveEvent-" + what + "] live cdn connected!" + "  [title] " + LiveInfoManager.getLiveTitle()
                            + ", [address] " + extra, true);
                }
                videoAddress = extra instanceof String ? String.valueOf(extra) : "";
                liveStatus = LiveStatus.LIVING;
                break;
            // Verify errors always go through the restart window, whether or not the broadcast is
            // live.
            case -4001:  //验证错误
                CLog.e(TAG, (isLiving() ? "" : "start live failed!! ----- ")
                        + "[onLiveEvent-" + what + "] live verify error", true);
                restartOrFinishLive();
                break;
            case -4002: //视频流创建错误
                CLog.e(TAG, (isLiving() ? "" : "start live failed!! ----- ")
                        + "[onLiveEvent-" + what + "] live stream created error!", true);
                // While live, this event goes through the restart window. Before that it counts as
                // a start failure, with cmd used as the error code.
                if (isLiving()) {
                    restartOrFinishLive();
                } else {
                    Message.obtain(mainHandler, 2, cmd).sendToTarget();
                }
                break;
            case -4009:
            case -4008:
            case -4006:
            case -4005:
            case -4003:
                CLog.e(TAG, "[onLiveEvent-" + what + "] live error!", true);
                // 重连逻辑
                restartOrFinishLive();
                break;

            // Ignored before the broadcast is live; the 60 second timeout covers that phase.
            case -4004: //检测到cdn断开
                CLog.e(TAG, (isLiving() ? "" : "start live failed!! ----- ")
                        + "[onLiveEvent-" + what + "] live cdn disconnected!", true);
                if (isLiving()) {
                    restartOrFinishLive();
                }
                break;
            case 1003: //metadata发送成功
                CLog.i(TAG, "[onLiveEvent-" + what + "] live send meta data success!", true);
                // Closes the failure window, so the next failure in restartOrFinishLive starts a
                // new 30 second window.
                cdnDisconnectTime = 0;
                if (pendingStartRequest) {
                    // Both branches set START_LIVE_REQUESTING; only the log line differs.
                    boolean restartingEngine = isRestartingEngine();
                    pendingStartRequest = false;
                    restartStatus = RestartLiveStatus.ENGINE_RESTARTED;
                    if (restartingEngine) {
                        CLog.i(TAG, "restart engine success, then 'requestStartLive()'...", true);
                        restartStatus = RestartLiveStatus.START_LIVE_REQUESTING;
                    } else {
                        CLog.i(TAG, "start engine success, then 'requestStartLive()'...", true);
                        restartStatus = RestartLiveStatus.START_LIVE_REQUESTING;
                    }

                    ReportUtil.sendBeginLiveReport(String.valueOf(LiveInfoManager.getInstance().roomId), "", String.valueOf(LiveInfoManager.getInstance().channelId));
                    JsonData jsonData = new JsonData();
                    CLog.i(TAG, "request start live...", true);
                    try {
                        jsonData.mJsonData.put("videotitle", LiveInfoManager.getLiveTitle());
                        jsonData.mJsonData.put("videoaddress", videoAddress);
                        jsonData.mJsonData.put("cid", LiveInfoManager.getInstance().channelId);
                        jsonData.mJsonData.put("videotype", 4);
                    } catch (JSONException e) {
                        CLog.e(TAG, e.getMessage(), true);
                    }
                    // The reply comes back to this handler; on success or failure it posts message
                    // 1 or 2 to mainHandler.
                    TcpHelper.getInstance().send(startLiveTag, LiveRequestHelper.SID_LIVE,
                            (short) 22, jsonData, true, true, new TcpResponseHandler() {
                                @Override
                                public void onResponse(String key, short sid, short cid, JsonData jsonData) {
                                    CLog.i(TAG, "request start live... response:" + jsonData, false);
                                    // The reply is dropped when no valid address is stored, so
                                    // neither message 1 nor message 2 is posted.
                                    if (StringUtil.isValid(videoAddress)) {
                                        final int result = jsonData.mJsonData.optInt("result");
                                        // Only result 0 counts as success; any other value is
                                        // passed as the error code of message 2.
                                        if (result == 0) {
                                            CLog.i(TAG, "onResponseLiveSuc: start live success! -->" + jsonData.mJsonData.toString());
                                            liveStatus = LiveStatus.LIVING;
                                            restartStatus = RestartLiveStatus.INIT;
                                            Message.obtain(mainHandler, 1).sendToTarget();
                                        } else {
                                            CLog.e(TAG, "start live failed!! ----- " + "start live tcp(sid:" +
                                                    sid + ",cid:" + cid + ") result:" + result + "--->jsonData = " + jsonData.toString(), true);
                                            Message.obtain(mainHandler, 2, result).sendToTarget();
                                        }
                                        ReportUtil.sendBeginLiveResReport(String.valueOf(result), UserConfig.getUserUID(),
                                                String.valueOf(LiveInfoManager.getInstance().roomId), String.valueOf(LiveInfoManager.getInstance().channelId));
                                    }
                                }

                                @Override
                                public void onTimeout(String key, short sid, short cid) {
                                    super.onTimeout(key, sid, cid);
                                    CLog.e(TAG, "start live failed!! ----- " + "start live tcp(sid:" +
                                            sid + ",cid:" + cid + ") timeout!", true);
                                    // Posts no error code, so a not-yet-live broadcast shows the
                                    // generic failure toast.
                                    Message.obtain(mainHandler, 2).sendToTarget();
                                    ReportUtil.sendBeginLiveResReport("timeout", UserConfig.getUserUID(),
                                            String.valueOf(LiveInfoManager.getInstance().roomId), String.valueOf(LiveInfoManager.getInstance().channelId));
                                }
                            });
                }
                break;
            case 1005: {
                // A mic failure shows a toast and reports recordAudioStateEvent with state 0; the
                // broadcast continues.
                CLog.i(TAG, "[onLiveEvent-" + what + "] live open mic failed", true);
                ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_text_cant_use_mic, Toast.LENGTH_SHORT);
                CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain()
                        .addCallbackLabel()
                        .put("func", "recordAudioStateEvent")
                        .put("state", "0")
                        .build());
                break;
            }
            case -4015:
            case -4016:
                CLog.e(TAG, "[onLiveEvent-" + what + "] live error!", true);
                // -4016 shows its own tip text, and -4015 shows the generic one; both end the
                // broadcast quietly.
                if (what == -4016) {
                    showErrorTip(AppResHelper.getString(R.string.ccrlsdk_text_live_error_for_audio_together));
                } else {
                    showLiveError();
                }
                break;
            case -4013:// 推流强行停止
                CLog.e(TAG, "[onLiveEvent-" + what + "] live force stop", true);
                showLiveError();
                break;
            case -4014://推流错误状态
                CLog.e(TAG, "[onLiveEvent-" + what + "] live invalid state!", true);
                showLiveError();
                break;
            case -4017:
            case -4010:
            case -4007:
                CLog.e(TAG, "[onLiveEvent-" + what + "] live error!", true);
                showLiveError();
                break;

            case 1011:
                // The duration is added only when the extra is a Long.
                if (extra instanceof Long) {
                    CLog.i(TAG, "[onLiveEvent-" + what + "] live get duration:" + extra, true);
                    LiveInfoManager.getInstance().addDuration((long) extra);
                }
                break;
            default:
                // Other error codes are only logged; they change no state.
                if (CCLiveHelper.isLiveError(what)) {
                    CLog.e(TAG, "[onLiveEvent-" + what + "] live error!", true);
                }
                break;
        }
    }

    private void restartOrFinishLive() {
        // Does nothing while the network or the TCP link is down; the NetworkChangeEvent path
        // handles a network loss.
        if (!NetWorkUtil.isNetworkAvailable(AppContextHolder.getApplication()) || !TCPClient.getInstance().isConnected()) {
            return;
        }
        CLog.i(TAG, "restartOrFinishLive");
        long now = System.currentTimeMillis();   //当前时间
        // Retry window: the first failure records the time and restarts after 3 seconds; later
        // failures within 30 seconds push the restart back. Example: failures at 0, 10 and 31
        // seconds restart at 3 and 13 seconds, and then end with the error tip because 31000 is
        // more than 30000.
        if (cdnDisconnectTime == 0L) {
            restartStatus = RestartLiveStatus.CDN_DISCONNECTED;
            cdnDisconnectTime = now;
            // Removing message 3 first means a burst of failures leads to one restart, not many.
            mainHandler.removeMessages(3);
            mainHandler.sendEmptyMessageDelayed(3, 3000L);
        } else {                                   //有一次断开的
            if (now - cdnDisconnectTime > 30000L) {
                showLiveError();
            } else {
                restartStatus = RestartLiveStatus.CDN_DISCONNECTED;
                mainHandler.removeMessages(3);
                mainHandler.sendEmptyMessageDelayed(3, 3000L);
            }
        }
    }

    public boolean isLiving() {
        return liveStatus == LiveStatus.LIVING;
    }

    /**
     * True only between restartEngine and the next 1003 event.
     */
    private boolean isRestartingEngine() {
        return restartStatus == RestartLiveStatus.ENGINE_RESTARTING;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkChangeEvent event) {
        int type = event.type;
        if (type == -2) {
            CLog.i(TAG, "断网");
            if (engine != null) {
                engine.stopLive();
            }
            // Removing message 6 first means repeated disconnects keep a single pending check,
            // measured from the latest one.
            mainHandler.removeMessages(6);
            mainHandler.sendEmptyMessageDelayed(6, 30000);
        } else if (type == 1) {
            int pre = event.previousType;
            int cur = event.currentType;
            CLog.i(TAG, String.format(Locale.getDefault(), "网络变更!! pre:%d cur:%d", pre, cur));
            int tip = 0;
            if (pre == ConnectivityManager.TYPE_WIFI && cur == ConnectivityManager.TYPE_MOBILE) {
                tip = R.string.ccrlsdk_tip_network_changed_to_mobile;
            }
            if (pre == ConnectivityManager.TYPE_MOBILE && cur == ConnectivityManager.TYPE_WIFI) {
                tip = R.string.ccrlsdk_tip_network_changed_to_wifi;
            }
            if (tip != 0) {
                ToastUtil.showToast(AppContextHolder.getApplication(),
                        AppResHelper.getString(tip), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onAccessEventNew(int event, String msg) {
    }


    /**
     * State "0" means paused and "1" means running.
     */
    private void sendVideoStateEvent(boolean pause) {
        CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain()
                .addCallbackLabel()
                .put("func", "videoStateChangeEvent")
                .put("state", pause ? "0" : "1")
                .build());
    }

    /**
     * State "0" means muted and "1" means the mic is on.
     */
    private void sendMicStateEvent(boolean muteAudio) {
        CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain()
                .addCallbackLabel()
                .put("func", "micStateChangeEvent")
                .put("state", muteAudio ? "0" : "1")
                .build());
    }

    /**
     * Without an engine this does nothing, and no mic state event is sent either.
     */
    private void applyMuteAudio(boolean muteAudio) {
        if (engine != null) {
            CLog.i(TAG, "setSoundSwitch-->" + muteAudio);
            engine.muteAudio(muteAudio);
            sendMicStateEvent(muteAudio);
        }
    }

    /**
     * Stops the stream and reports video and mic as off, but only for those that the state fields
     * do not already show as off.
     */
    public void stopForBackground() {
        if (engine != null) {
            CLog.i(TAG, "onStop()");
            engine.stopLive();
            if (!livePaused) {
                sendVideoStateEvent(true);
            }
            if (!micMuted) {
                sendMicStateEvent(true);
            }
        }
    }

    /**
     * Returns 0 when no engine exists.
     */
    public int getUploadSpeed() {
        return engine == null ? 0 : engine.getUploadSpeed();
    }


    /**
     * Ends the stream without showing the end page. It releases the engine and, if the broadcast
     * was live, sends the stop request and resets the fields for a new start. A second call skips
     * both steps but still calls dispatchPrepare.
     */
    private void finishLiveQuietly() {
        CLog.i(TAG, "RoomOpenLiveController finishLiveDontDealWithView");
        if (engine != null) {
            CLog.i(TAG, "RoomOpenLiveController mMagicEngine stop and release");
            engine.stopLive();
            engine.exitVideoLink();
            engine.release();
            engine = null;
        }
        if (isLiving()) {
            CLog.i(TAG, "RoomOpenLiveController requestStopLive");
            CLog.i(TAG, "requestStopLive()");
            JsonData jsonData = new JsonData();
            try {
                jsonData.mJsonData.put("videotitle", LiveInfoManager.getLiveTitle());
                // The stop request uses the same sid and cid as the start request, with an empty
                // video address.
                jsonData.mJsonData.put("videoaddress", "");
                jsonData.mJsonData.put("cid", LiveInfoManager.getInstance().channelId);
                jsonData.mJsonData.put("videotype", 4);
            } catch (JSONException e) {
                CLog.e(TAG, e.getMessage());
            }
            // Sent with TAG as the key and no response handler, so the reply is ignored.
            TcpHelper.getInstance().send(TAG, LiveRequestHelper.SID_LIVE,
                    (short) 22, jsonData, true, true, null);
            // Setting LIVING_STOP keeps a later call from sending the stop request again.
            liveStatus = LiveStatus.LIVING_STOP;
            videoAddress = "";
            pendingStartRequest = true;
            startLiveFirst = true;

            CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain().addCallbackLabel()
                    .put("func", "closeLiveEvent")
                    .put("liveType", String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType))
                    .build());
        }
        if (manager != null) {
            CLog.i(TAG, "RoomOpenLiveController onFinishLive");
            manager.dispatchPrepare();
        }
    }

    /**
     * Full stop: it sets the flag checked by onExit, tears everything down, shows the end page,
     * then logs out of the SDK.
     */
    public void finishLive() {
        CLog.i(TAG, "RoomOpenLiveController finishLive");
        liveFinished = true;
        finishLiveWithoutEnd();
        if (manager != null) {
            CLog.i(TAG, "RoomOpenLiveController onShowEndActivity");
            manager.onShowEndActivity();
        }

        SdkLogoutUtils.logout();
    }

    /**
     * Teardown without the end page; onExit uses it when the broadcast was not already finished.
     */
    private void finishLiveWithoutEnd() {
        CLog.i(TAG, "RoomOpenLiveController finishLiveWithoutEnd");
        liveFinished = true;
        finishLiveQuietly();
        destroyInternal();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FlagHolder event) {
        CLog.i(TAG, "AppBackgroundEvent是否处在后台-->" + event.enabled);
        if (event.enabled) {
            stopForBackground();
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (engine != null) {
                        CLog.i(TAG, "onResume()");
                        setLiveUserInfo();
                        LiveConfig config = buildLiveConfig();
                        engine.startLive(config);
                        sendVideoStateEvent(livePaused);
                        sendMicStateEvent(micMuted);
                    }
                }
            };
            // If manager is null the resume runnable is not run at all.
            if (manager != null) {
                manager.runOnMain(runnable);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TokenHolder event) {
        if (engine != null) {
            CLog.i(TAG, "修改标题-->" + LiveInfoManager.getLiveTitle());
            engine.setLiveTitle(LiveInfoManager.getLiveTitle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SdkControllEvent event) {
        // When the mic is on, muteAudio(false) is applied again to restart audio capture, and the
        // mic state event is sent again.
        if (event.methodName.equals("restartAudioCapture")) {
            CLog.i(TAG, "onEvent(SdkControllEvent)-->" + event.methodName);
            if (!micMuted) {
                applyMuteAudio(micMuted);
            }
        }
    }

    @Override
    public final void onClick(final View v) {
        // Toggles mute on the engine and updates the mic icon, the mic-off badge and the toast.
        if (v.getId() == R.id.btn_toolbar_mic) {   // 麦克风开关切换
            micMuted = !micMuted;
            applyMuteAudio(micMuted);
            // 更改皮肤图标
            micButton.setImageResource(micMuted ? R.drawable.ccrlsdk_btn_mic_off : R.drawable.ccrlsdk_btn_mic_on);
            UiTools.setViewVisibility(micOffTip, micMuted ? View.VISIBLE : View.GONE);
            UiTools.setViewVisibility(liveTipView, livePaused ? View.VISIBLE : View.GONE);
            liveTipView.setText(AppResHelper.getString(R.string.ccrlsdk_text_live_pause));
            ToastUtil.showToastRes(AppContextHolder.getApplication(),
                    micMuted ? R.string.ccrlsdk_tip_mic_close : R.string.ccrlsdk_tip_mic_open, Toast.LENGTH_SHORT);

            CLog.i(TAG, "点击了麦克风-->muteAudio:" + micMuted);
        } else if (v.getId() == R.id.btn_toolbar_live_pause) {  // 暂停直播切换
            // Pausing turns off screen capture on the engine; the icon, tip and toast update even
            // without an engine.
            livePaused = !livePaused;
            boolean pause = livePaused;
            if (engine != null) {
                CLog.i(TAG, "setVideoSwitch-->" + pause);
                engine.enableCaptureScreen(!pause);
                sendVideoStateEvent(pause);
            }

            livePauseButton.setImageResource(livePaused ? R.drawable.ccrlsdk_btn_live_pause : R.drawable.ccrlsdk_btn_live_play);
            UiTools.setViewVisibility(liveTipView, livePaused ? View.VISIBLE : View.GONE);
            liveTipView.setText(AppResHelper.getString(R.string.ccrlsdk_tip_live_pause_and_mute));
            ToastUtil.showToastRes(AppContextHolder.getApplication(),
                    livePaused ? R.string.ccrlsdk_tip_live_pause : R.string.ccrlsdk_tip_live_resume, Toast.LENGTH_SHORT);

            // 暂停等同于麦克风静音
            if (!livePaused && micMuted) {
                micMuted = false;
                applyMuteAudio(micMuted);
                micButton.setImageResource(micMuted ? R.drawable.ccrlsdk_btn_mic_off : R.drawable.ccrlsdk_btn_mic_on);
                UiTools.setViewVisibility(micOffTip, micMuted ? View.VISIBLE : View.GONE);
            }
            if (livePaused && !micMuted) {
                micMuted = true;
                applyMuteAudio(micMuted);
                micButton.setImageResource(micMuted ? R.drawable.ccrlsdk_btn_mic_off : R.drawable.ccrlsdk_btn_mic_on);
                UiTools.setViewVisibility(micOffTip, micMuted ? View.VISIBLE : View.GONE);
            }

            CLog.i(TAG, "点击了暂停直播-->livePause:" + livePaused + " muteAudio:" + micMuted);
        } else if (v.getId() == R.id.btn_toolbar_live_off) {    // 对话框显示

            CLog.i(TAG, "点击关闭直播");

            // With no activity on top there is no confirm dialog. The broadcast is finished
            // directly, or, after an error, LiveControllerHolder.release() is called.
            Activity topActivity = AppContextHolder.getTopActivity();
            if (topActivity == null) {
                if (!LiveInfoManager.getInstance().liveError) {
                    CLog.i(TAG, "点击关闭直播-->（开播状态正常，Activity不存在）");
                    finishLive();
                } else {
                    CLog.i(TAG, "点击关闭直播-->（开播状态异常，Activity不存在）");
                    LiveControllerHolder.release();
                }
                return;
            }
            if (topActivity.isFinishing() || topActivity.isDestroyed()) {
                return;
            }
            // A dialog that is already showing is not shown again; one existing dialog is reused.
            if (confirmDialog != null && confirmDialog.isShowing()) {
                return;
            }
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
            if (confirmDialog == null) {
                confirmDialog = new EffectDialog(topActivity);
            }
            UiTools.showNiftyDialogWithCallback(confirmDialog, "提示", "确定停止直播吗",
                    AppResHelper.getString(R.string.ccrlsdk_text_cancel),
                    new View.OnClickListener() {     // 点击取消
                        @Override
                        public void onClick(View v) {
                            CLog.i(TAG, "点击关闭直播-->弹窗取消关闭直播");
                            // The float window is hidden while the dialog is open and shown again
                            // on cancel or back.
                            EventBus.getDefault().post(new ToggleFloatWinEvent(true));
                            confirmDialog.dismiss();
                        }
                    },
                    AppResHelper.getString(R.string.ccrlsdk_text_confirm),
                    new View.OnClickListener() { //点击确定
                        @Override
                        public void onClick(View v) {
                            CLog.i(TAG, "stoplive confirm");
                            // After an error the broadcast was already ended quietly, so
                            // confirming calls release() instead of finishLive.
                            if (!LiveInfoManager.getInstance().liveError) {
                                finishLive();
                                confirmDialog.dismiss();
                            } else {
                                CLog.i(TAG, "isLiveError close live and destory sdk");
                                LiveControllerHolder.release();
                                confirmDialog.dismiss();
                            }
                        }
                    }, new EffectDialog.ActionCallback() {  // 点击返回键
                        @Override
                        public void onAction() {
                            CLog.i(TAG, "点击返回键-->弹窗取消关闭直播");
                            EventBus.getDefault().post(new ToggleFloatWinEvent(true));
                            confirmDialog.dismiss();
                        }
                    });
            EventBus.getDefault().post(new ToggleFloatWinEvent(false));
        }
    }

    /**
     * Shows the generic error text and ends the broadcast through showErrorTip.
     */
    public void showLiveError() {
        showErrorTip(AppResHelper.getString(R.string.ccrlsdk_text_live_error));
    }

    /**
     * Sets liveError, which makes the stop button release rather than finish. It cancels the start
     * timeout, disables the toolbar controls, and opens the menu so the tip is visible. It then
     * ends the broadcast without the end page and without destroyInternal.
     */
    private void showErrorTip(final String tip) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                CLog.e(TAG, "onliveError ");
                LiveInfoManager.getInstance().liveError = true;
                mainHandler.removeMessages(7);
                if (floatWindow != null) {
                    UiTools.disableView(floatWindow.findViewById(R.id.btn_toolbar_person));
                    UiTools.disableView(floatWindow.findViewById(R.id.btn_toolbar_share));
                    UiTools.disableView(floatWindow.findViewById(R.id.btn_toolbar_mic));
                    UiTools.disableView(floatWindow.findViewById(R.id.btn_toolbar_live_pause));
                    UiTools.disableView(floatWindow.findViewById(R.id.btn_toolbar_chat_fold));
                    UiTools.disableView(floatWindow.findViewById(R.id.layout_toolbar_content));

                    // toggleMenu is called only while menuEnabled is false, so an open menu is not
                    // closed by this.
                    if (!floatWindow.menuEnabled) {
                        floatWindow.toggleMenu();
                    }

                    TextView tipView = (TextView) floatWindow.findViewById(R.id.tv_live_tip);
                    if (tipView != null) {
                        tipView.setVisibility(View.VISIBLE);
                        tipView.setText(tip);
                    }
                }
                finishLiveQuietly();
            }
        });
    }

    @Override
    public void onUploadSpeedTestProgressNew(int progressTime, int latestScore) {

    }

    @Override
    public void onUploadSpeedTestedNew(int result, int uploadKb, int appInBps, int useSeconds, int useSequence, int score, boolean manual, int arg) {

    }
}
