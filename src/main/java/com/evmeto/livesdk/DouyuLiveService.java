/*
 * Runs the live broadcast as a foreground Android service. A start first passes through a
 * basic-permission screen when needed. The first onStartCommand fetches a fixed category, updates
 * or applies for a room, loads room info and asks the recorder for capture permission, and a later
 * start that carries the capture result hands it to the recorder. The recorder's result callback
 * drives the session: on success it binds the ILiveServiceApi facade into the SDK, swaps the MAIN
 * float for LIVING and connects danmu, and on failure it resets the float UI. The recorder, danmu
 * and float UI are created on demand by their getters and shared by every callback.
 */
package com.evmeto.livesdk;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.xdanmuku.bean.KeepLiveBean;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.StartLivingHelper;
import com.evmeto.livesdk.base.api.bean.FixedCateBean;
import com.evmeto.livesdk.base.api.bean.ModifyCateCmtBean;
import com.evmeto.livesdk.base.api.bean.RoomBean;
import com.evmeto.livesdk.danmu.DanmuManager;
import com.evmeto.livesdk.eventcallback.agent.DyAnchorStateCallbackAgent;
import com.evmeto.livesdk.floatUI.FloatUIManager;
import com.evmeto.livesdk.i.IDanmu;
import com.evmeto.livesdk.i.IFloatUI;
import com.evmeto.livesdk.i.ILiveServiceApi;
import com.evmeto.livesdk.i.IRecorder;
import com.evmeto.livesdk.streamer.IKernelApi;
import com.evmeto.livesdk.streamer.RecorderUtil;
import com.evmeto.livesdk.utils.DYNotificationUtil;
import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.livesdk.utils.RunUIThread;
import com.evmeto.livesdk.utils.ToastUtils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class DouyuLiveService extends Service {

    private final static int NOTIFICATION_ID = 256;

    /**
     * Set only when room info arrives, from recorder.requestCapturePermission(). It decides whether
     * onStartCommand treats the intent as the capture result.
     */
    boolean screenCaptureIntentCreated = false;
    /**
     * These stay null until getRecorder, getDanmu or getFloatUI first runs, so reach them through
     * those getters.
     */
    IRecorder recorder;
    IDanmu danmu;
    IFloatUI floatUI;

    /**
     * Facade handed to the SDK and the float UI once pushing starts. Each call forwards to the
     * recorder from getRecorder. stop also clears isLiving, disconnects danmu and stops this
     * service, whose onDestroy then releases the recorder.
     */
    private final ILiveServiceApi liveServiceApi = new ILiveServiceApi() {
        @Override
        public void sendPrivateData(int code, int index, String value) {
            getRecorder().sendPrivateData(code, index, value);
        }

        @Override
        public void togglePrivacyMode() {
            getRecorder().togglePrivacyMode();
        }

        @Override
        public void setMute(boolean muted) {
            getRecorder().setMute(muted);
        }

        @Override
        public void stop() {
            DouyuLiveSDK.getInstance().isLiving = false;
            getRecorder().stop();
            getDanmu().disconnect();
            stopSelf();
        }

        @Override
        public boolean isMuted() {
            return getRecorder().isMuted();
        }

        @Override
        public boolean isPrivacyMode() {
            return getRecorder().isPrivacyMode();
        }

        @Override
        public boolean isPushing() {
            return getRecorder().isPushing();
        }
    };

    public static void startLiveService() {
        // Uses the SDK's application, which is null before init or after release, and then nothing
        // starts.
        startLiveService(DouyuLiveSDK.getInstance().getApplication());
    }

    public static void startLiveService(final Context context) {
        startLiveService(context, null);
    }

    /**
     * When permissions are missing, the permission screen gets a Runnable that repeats this call
     * with the same context and intent, so an intent carrying a capture result is kept. A null
     * intent starts the service with a plain intent built from the shared environment application.
     */
    public static void startLiveService(final Context context, final Intent intent) {
        if (context == null) {
            return;
        }

        if (ApplyBasicPermissionActivity.hasMissingPermission(context)) {
            ApplyBasicPermissionActivity.start(context, new Runnable() {
                @Override
                public void run() {
                    startLiveService(context, intent);
                }
            });
        } else {
            if (intent == null){
                context.startService(new Intent(DYEnvConfig.application, DouyuLiveService.class));
            }else {
                context.startService(intent);
            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.debug("Service onCreate");
        // startForeground below makes this a foreground service with an ongoing notification built
        // from a custom layout.
        NotificationCompat.Builder builder = DYNotificationUtil.createBuilder(this);
        RemoteViews contentView = new RemoteViews(getPackageName(), com.evmeto.douyulivesdk.R.layout.douyu_notification_bar);
        contentView.setImageViewResource(com.evmeto.douyulivesdk.R.id.tv_notification_icon,
                com.evmeto.douyulivesdk.R.drawable.douyu_sdk_app_login);
        contentView.setTextViewText(com.evmeto.douyulivesdk.R.id.tv_notification_title, "斗鱼直播进行中…");
        builder.setDefaults(Notification.DEFAULT_ALL)
                .setOngoing(true)
                .setTicker("斗鱼")
                .setWhen(System.currentTimeMillis())
                .setContent(contentView)
                .setSmallIcon(com.evmeto.douyulivesdk.R.drawable.douyu_sdk_app_login);

        startForeground(NOTIFICATION_ID, builder.build());
    }

    /**
     * Every start command first clears the custom-push flag. The intent is read as the capture
     * result only when the flag is set and confirmed is true; otherwise the room setup chain runs.
     * For example, a first plain start has the flag false and runs the chain. After
     * requestCapturePermission has returned true, an intent with confirmed=true and resultCode -1
     * goes to the recorder's onActivityResult.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        LogUtil.debug("Service  onStartCommand, screenCaptureIntentCreated = " + screenCaptureIntentCreated);

        DouyuLiveSDK.getInstance().setCustomPushStream(false);

        if (screenCaptureIntentCreated && intent.getBooleanExtra("confirmed", false)) {
            Intent captureIntent = intent.getParcelableExtra("captureIntent");
            // A missing resultCode reads as 0, which is not RESULT_OK (-1), so the entrance states
            // are reset.
            int resultCode = intent.getIntExtra("resultCode", 0);
            LogUtil.debug("Service收到权限确认，回调数据: resultCode = " + resultCode + ", intent = " + intent);

            if (resultCode == Activity.RESULT_OK) {
                getRecorder().onActivityResult(resultCode, captureIntent);
            } else {
                getFloatUI().resetEntranceStates();
            }
        } else {//第一次创建
            //获取直播间的分类
            StartLivingHelper.getFixedCate()
                    .flatMap(new Func1<FixedCateBean, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(final FixedCateBean cate) {
                            if (UserInfoManager.getInstance().hasRoom()) { //已有房间则修改分类
                                return StartLivingHelper.modifyCate(cate.cid2, cate.cid3).map(new Func1<ModifyCateCmtBean, Boolean>() {
                                    @Override
                                    public Boolean call(ModifyCateCmtBean data) {
                                        // A non-null bean maps to true and a null one to false. In
                                        // both cases the chain goes on to room info.
                                        return onModifyCate(data);
                                    }

                                    private Boolean onModifyCate(ModifyCateCmtBean data) {
                                        return data != null;
                                    }
                                });
                            }
                            //否则申请直播间
                            return StartLivingHelper.applyForRoom(cate.cid2, cate.cid3);
                        }
                    }).flatMap(new Func1<Boolean, Observable<RoomBean>>() {
                @Override
                public Observable<RoomBean> call(Boolean isApply) {
                    return StartLivingHelper.getRoomInfo(UserInfoManager.getInstance().getCacheKey());
                }
            }).subscribe(new Subscriber<RoomBean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) { //获取并切换到该游戏厂商注册对应的游戏分类信息 出错
                    // An error at any step of the chain is shown as a toast and resets the entrance
                    // states, and the flag stays unchanged.
                    LogUtil.error("获取并切换到该游戏厂商注册对应的游戏分类信息 出错 =>" + e.getMessage());
                    ToastUtils.showToast(e.getMessage());
                    getFloatUI().resetEntranceStates();
                }

                @Override
                public void onNext(RoomBean roomBean) {
                    onRoomInfo(roomBean);
                }

                private void onRoomInfo(RoomBean data) {
                    // The flag takes whatever requestCapturePermission returns. A false result
                    // makes the next start command run the setup chain again instead of reading a
                    // capture result.
                    screenCaptureIntentCreated = getRecorder().requestCapturePermission();
                }
            });
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.debug("Service onBind");
        return null;
    }

    @Override
    public void onDestroy() {
        // The getters create the recorder and danmu on demand, so both are released even if they
        // were never used. The SDK's isLiving is then cleared and RunUIThread.clear() is called.
        super.onDestroy();
        stopForeground(true);
        LogUtil.debug("Service onDestroy");
        getRecorder().release();
        getDanmu().disconnect();
        DouyuLiveSDK.getInstance().isLiving = false;
        RunUIThread.clear();
    }

    public IDanmu getDanmu() {
        // Wraps the shared DanmuManager and installs this service's callback on first access. A
        // new service instance has a null field, so it sets its own callback again.
        if (danmu == null) {
            danmu = DanmuManager.getInstance();
            danmu.setCallback(new IDanmu.Callback() {
                @Override
                public void onRSS(int rss) {
                    String msg = "房间被关闭";
                    LogUtil.debug("收到RSS消息，code = " + rss);
                    // Close messages are ignored unless a session is live, so one that arrives
                    // after stop or failure leaves the UI alone.
                    if (!DouyuLiveSDK.getInstance().isLiving) {
                        return;
                    }
                    FloatUIManager.getInstance().endLive();
                    // Each listed code picks its own message, and -100 also clears the stored user
                    // and resets the entrances. Any other code keeps the default message set
                    // above, so rss 7 shows that default text.
                    switch (rss) {
                        case -100:
                            msg = "您的帐号已被封禁";
                            UserInfoManager.getInstance().clearUser();
                            FloatUIManager.getInstance().resetEntrances();
                            break;
                        case 1:
                            msg = "房间被关闭,请检查帐号是否在别处登录";
                            break;
                        case 2:
                            msg = "房间被超管关闭";
                            break;
                        case 3:
                            msg = "房间被系统关闭";
                            break;
                        case 4:
                            msg = "房间被超管关闭";
                            break;
                    }

                    final String message = msg;
                    // endLive() runs on the callback thread, while hiding LIVING and showing
                    // feedback are posted through RunUIThread.
                    RunUIThread.post(new Runnable() {
                        @Override
                        public void run() {
                            FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.LIVING);
                            FloatUIManager.getInstance().showFeedback(message, null);
                        }
                    });
                }

                @Override
                public void onDanmuError(String jsonResp) {
                    // A connection error only appends a line to the danmu view, and the push
                    // session carries on.
                    getFloatUI().appendDanmu("弹幕服务器连接失败 -  " + jsonResp);
                }

                @Override
                public void onDanmuSuccess() {
                }

                @Override
                public void onDanmuKeepLive(KeepLiveBean data) {
                    getFloatUI().setHotDegree(data.hot);
                }
            });
        }

        return danmu;
    }

    public IFloatUI getFloatUI() {
        if (floatUI == null) {
            floatUI = FloatUIManager.getInstance();
        }
        return floatUI;
    }

    public IRecorder getRecorder() {
        if (recorder == null) {
            // Built once with two callbacks, one for push result codes and one for speed updates.
            // Code 0 takes the success path, -107 has its own failure path, and every other code
            // falls to the generic failure path.
            recorder = new RecorderUtil(new IKernelApi.SimpleResult() {

                @Override
                public void onResult(int code, final String message) {
                    LogUtil.error("推流器回调：code=" + code + "_msg:" + message);
                    if (code == 0) {
                        LogUtil.debug("推流成功 => 展示推流框");

                        // The API is bound and isLiving is set before the UI swaps to LIVING and
                        // receives the API. Danmu connects last, so a close message arriving from
                        // then on already sees isLiving true.
                        DouyuLiveSDK.getInstance().bindService(liveServiceApi);
                        DouyuLiveSDK.getInstance().isLiving = true;
                        DouyuLiveSDK.getInstance().callbackOnLiveStart();

                        getFloatUI().hideTag(IFloatUI.FloatTag.MAIN);
                        getFloatUI().showTag(IFloatUI.FloatTag.LIVING);
                        getFloatUI().setLiveService(liveServiceApi);
                        getFloatUI().showStartMessages();

                        getDanmu().connect(UserInfoManager.getInstance().getCacheKey());
                        DyAnchorStateCallbackAgent.getInstance().onStartBroadCastSuccess();
                    } else if (code == -107) {
                        getFloatUI().endLive();
                        DouyuLiveSDK.getInstance().isLiving = false;
                        RunUIThread.post(new Runnable() {
                            @Override
                            public void run() {
                                getFloatUI().hideTag(IFloatUI.FloatTag.LIVING);
                                getFloatUI().showFeedback(message, null);
                            }
                        });
                        DyAnchorStateCallbackAgent.getInstance().onStartBroadFailed();
                    } else {
                        // Any other non-zero code ends the live session for the host. It toasts
                        // the message, resets the entrance states and returns to MAIN.
                        DouyuLiveSDK.getInstance().isLiving = false;
                        DouyuLiveSDK.getInstance().callbackOnLiveEnd();
                        RunUIThread.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(message);
                                getFloatUI().resetEntranceStates();
                                getFloatUI().showTag(IFloatUI.FloatTag.MAIN);
                            }
                        });
                        DyAnchorStateCallbackAgent.getInstance().onStartBroadFailed();
                    }
                }

            }, new IKernelApi.onSpeedCallback() {
                @Override
                public void onSpeedChanged(String speed) {
                    // getFloatUI creates the manager on demand, so this check matters only if
                    // FloatUIManager.getInstance returns null.
                    if (getFloatUI() != null) {
                        getFloatUI().setSpeedText(speed);
                    }
                }
            });
        }
        return recorder;
    }
}
