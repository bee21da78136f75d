/*
 * Runs a voice live session: it fetches a voice ticket over TCP, posts its request over HTTP to
 * obtain audio data, and hands that data to the game through the SDK event callback. liveStatus
 * starts at LIVE_PREVIEW, becomes LIVING when a VoiceTicketEvent of type 1 arrives, and becomes
 * LIVING_STOP in finishLive; nothing returns it to preview. The flow is event-driven:
 * onLiveChainEnd or the game's audioTicketNeedRefresh starts fetchVoiceTicket, the HTTP callbacks
 * post VoiceTicketEvent for success or retry and LiveErrorEvent for failure, and the bus handlers
 * here react on the main thread. Retries draw on VoiceEngine's static counter, which a successful
 * ticket or finishLive sets back to 3.
 */
package com.netease.ccrlsdk.live.roomcontrollers.voice;

import android.app.DialogFragment;
import android.content.Intent;

import com.netease.cc.broadcast.NetworkChangeEvent;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.api.ApiRequests;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.constants.api.UrlUtils;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.LiveTcpManager;
import com.netease.ccrlsdk.live.activity.VoiceLiveActivity;
import com.netease.ccrlsdk.live.fragment.VoiceLiveDialogFragment;
import com.netease.ccrlsdk.live.model.LiveErrorEvent;
import com.netease.ccrlsdk.live.model.LiveStatus;
import com.netease.ccrlsdk.live.model.RecordLiveParam;
import com.netease.ccrlsdk.live.roomcontrollers.base.RoomControllerGroup;
import com.netease.ccrlsdk.utils.DialogHelper;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;
import com.netease.ccrlsdk.utils.sdkbridge.SdkControllEvent;

import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public final class StartVoiceLiveController extends RoomControllerGroup {
    /**
     * Also the TCP request tag, which lets onExit cancel this controller's pending requests.
     */
    public String tag = "StartVoiceLiveController";
    private LiveStatus liveStatus = LiveStatus.LIVE_PREVIEW;

    @Override
    public final void onStart(Intent intent, RecordLiveParam param) {
        super.onStart(intent, param);
        // Subscribing in onStart rather than at construction keeps bus events away until the room
        // starts; onExit unsubscribes.
        EventBusHelper.register(this);
    }

    @Override
    public final void onExit(Intent intent, boolean fromHome) {
        super.onExit(intent, fromHome);
        // A live still running on exit is stopped, so stopLive is sent and the game gets
        // closeLiveEvent; in preview this guard skips finishLive.
        if (this.isLiving()) {
            this.finishLive();
        }
        EventBusHelper.unregister(this);

        // Drops TCP requests still in flight under this tag, such as a pending voice ticket fetch.
        TcpHelper.getInstance().cancel(this.tag);
    }

    @Override
    public final void onLiveChainEnd() {
        // The ticket is only fetched while LiveInfoManager reports muted; otherwise the chain end
        // does nothing here.
        if (LiveInfoManager.getInstance().muted) {
            CLog.i(this.tag, "onVoiceLiveChainSuccess");
            ApiRequests.queryByUidAndCid(UserConfig.getUserIntUID(), LiveInfoManager.getInstance().channelId, null);
            this.fetchVoiceTicket();
        }
    }

    public final void fetchVoiceTicket() {
        CLog.i(this.tag, "fetchChannelVoiceTicket");
        // Tagged with this.tag so TcpHelper.cancel in onExit can drop the request.
        LiveTcpManager.fetchChannelVoiceTicket(this.tag, new TcpResponseHandler() {
            @Override
            public final void onResponse(String tag, short sid, short cid, JsonData jsonData) {
                try {
                    // A reply without data goes straight to onLiveError, without touching the
                    // retry budget.
                    if (jsonData != null && jsonData.optData() != null) {
                        JSONObject json = jsonData.optData();
                        final String url = json.optString("url");
                        // A missing req object makes this line throw, and the outer catch turns
                        // that into onLiveError.
                        final String param = json.optJSONObject("req").toString();
                        CLog.i(StartVoiceLiveController.this.tag, "fetchChannelVoiceTicket,onResponse:" + json.toString());
                        try {
                            CLog.i("VoiceEngineInstance", "req audio info ".concat(String.valueOf(url)));
                            // The callbacks below report back only through the event bus, so their
                            // results reach this controller in its main-thread handlers.
                            HttpClient.post(url, new HashMap(), param, new BaseHttpCallback() {
                                @Override
                                public final void onSuccess(Object object, int code) {
                                    JSONObject result = (JSONObject) object;
                                    // A reply without a data object is a hard error with no retry,
                                    // unlike a non-OK code.
                                    if (result == null || result.optJSONObject("data") == null) {
                                        CLog.e("VoiceEngineInstance", "createEnginSesstion null");
                                        EventBus.getDefault().post(new LiveErrorEvent(2));
                                        return;
                                    }
                                    String returnCode = result.optString("code");
                                    if (!"OK".equals(returnCode)) {                                                             //ticket返回失败
                                        VoiceEngine.retryCount--;              //重试次数-1
                                        CLog.e("VoiceEngineInstance", "req audio info code " + returnCode + " retryVoiceTicketTime:" + VoiceEngine.retryCount);
                                        // Example: the counter starts at 3, so consecutive non-OK
                                        // replies post retries at 2, 1 and 0, and the fourth drops
                                        // it to -1 and posts an error carrying a reason.
                                        if (VoiceEngine.retryCount >= 0) {                                   //次数未重试完，触发重试逻辑
                                            EventBus.getDefault().post(new VoiceTicketEvent(2));
                                        } else {
                                            LiveErrorEvent errorEvent = new LiveErrorEvent(2);
                                            errorEvent.reason = "获取语音ticket失败，请重试";
                                            EventBus.getDefault().post(errorEvent);
                                        }
                                        return;
                                    }
                                    String data = result.optJSONObject("data").toString();                   //ticket返回成功
                                    CLog.i("VoiceEngineInstance", code + "====" + data.length());
                                    // Success needs HTTP 200 and a non-empty data string; an OK
                                    // code with another status ends as an error without retry.
                                    if (code == 200 && StringUtil.isValid(data)) {
                                        VoiceEngine.retryCount = 3;          //重试次数置为初始值，并通知游戏引擎开语音
                                        String innerAudioTicket;
                                        try {
                                            // Puts the device id into the ticket's info field; if
                                            // that fails the data is passed on unchanged.
                                            innerAudioTicket = VoiceEngine.fillUniSdkId(data);
                                            CLog.i("VoiceEngineInstance", "通知游戏语音引擎");
                                            JSONObject tmpJson = new JSONObject();
                                            tmpJson.put("audioTicket", innerAudioTicket);
                                            tmpJson.put("roomId", LiveInfoManager.getInstance().roomId);
                                            tmpJson.put("channelId", LiveInfoManager.getInstance().channelId);
                                            tmpJson.put("shareUrl", UrlUtils.toWebUrl("/" + UserConfig.getUserCCID() + "/"));
                                            JSONObject json = new JSONObject();
                                            json.put("func", "openLiveEvent");
                                            // This callback signals the game to open voice; the
                                            // VoiceTicketEvent(1) posted after it moves this
                                            // controller to LIVING.
                                            json.put("liveType", String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType));
                                            json.put("liveInfo", tmpJson);
                                            json.put("event", "1");
                                            json.put("state", "1");
                                            CCRecordLiveSDKMgr.getInstance().onEventCallBack(json.toString());
                                            EventBus.getDefault().post(new VoiceTicketEvent(1));    //ticket成功并通知游戏引擎
                                        } catch (Throwable e) {
                                            // Any exception while building or delivering the
                                            // callback, including one thrown by onEventCallBack,
                                            // becomes an error without retry.
                                            EventBus.getDefault().post(new LiveErrorEvent(2));
                                            CLog.w("VoiceEngineInstance", "CCVoice Engine Error", e, new Object[0]);
                                        }
                                    } else {
                                        EventBus.getDefault().post(new LiveErrorEvent(2));
                                    }
                                }

                                @Override
                                public final void onFailure(Exception ex, int code) {
                                    // Transport failures use the same budget. Once it is exhausted
                                    // an error is posted carrying a reason, and fetching stops.
                                    VoiceEngine.retryCount--;                  //重试次数-1
                                    CLog.w("VoiceEngineInstance", "req audio info error: " + ex + "====" + code + " retryVoiceTicketTime:" + VoiceEngine.retryCount);
                                    if (VoiceEngine.retryCount >= 0) {                                 //次数未重试完，触发重试逻辑
                                        EventBus.getDefault().post(new VoiceTicketEvent(2));
                                    } else {
                                        LiveErrorEvent errorEvent = new LiveErrorEvent(2);
                                        errorEvent.reason = "获取语音ticket失败，请重试";
                                        EventBus.getDefault().post(errorEvent);
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            // An exception while starting the HTTP call posts an error without
                            // using the retry budget.
                            EventBus.getDefault().post(new LiveErrorEvent(2));
                            CLog.w("VoiceEngineInstance", "createEnginSesstion Error", ex, new Object[0]);
                        }
                    } else {
                        // onLiveError marks started and calls finishLive, which in preview still
                        // sends stopLive.
                        StartVoiceLiveController.this.onLiveError();
                    }
                } catch (Exception e) {
                    StartVoiceLiveController.this.onLiveError();
                    CLog.w("CCVoiceEngine", "rec voice ticket error ".concat(String.valueOf(e)));
                }

            }

            @Override
            public final void onTimeout(String tag, short sid, short cid) {
                super.onTimeout(tag, sid, cid);
                CLog.i(StartVoiceLiveController.this.tag, "fetchChannelVoiceTicket,onTimeout");
                // A TCP timeout ends the live at once; only the HTTP step is retried.
                StartVoiceLiveController.this.onLiveError();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(SdkControllEvent event) {
        // Unknown method names keep -1 and match no case in the second switch.
        byte action = -1;
        switch (event.methodName) {
            case "audioTicketNeedRefresh":
                action = 0;
                break;
            case "closeSDK":
                action = 1;
        }

        switch (action) {
            case 0:
                CLog.i(this.tag, "游戏通知需要重新获取ticket");
                // A refetch requested by the game does not reset the retry counter.
                this.fetchVoiceTicket();
                break;
            case 1:
                CLog.i(this.tag, "游戏通知关播");
                // finishLive acts only in LIVING or LIVE_PREVIEW, so a close after the live has
                // stopped does nothing.
                this.finishLive();
        }
    }

    public final boolean isLiving() {
        return this.liveStatus == LiveStatus.LIVING;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(VoiceTicketEvent event) {
        // Type 2 is posted by the HTTP callbacks while retries remain; each retry repeats the
        // whole TCP fetch, not only the HTTP post.
        if (event.type == 2) {
            CLog.i(this.tag, "fetchChannelVoiceTicket失败，重试");
            this.fetchVoiceTicket();

        } else {
            if (event.type == 1) {
                CLog.i(this.tag, "开播成功！！！请求liveInfo成功。是否早已在直播:" + this.isLiving());
                // A repeated success, e.g. after a game-requested refresh, leaves state and UI
                // untouched.
                if (this.isLiving()) {
                    return;
                }

                this.liveStatus = LiveStatus.LIVING;
                this.manager.releaseAll();
                // If the voice activity is on top it is finished and the dialog check is skipped;
                // otherwise a showing VoiceLiveDialogFragment is dismissed with state loss
                // allowed, so this also works after the activity has saved its state.
                if (AppContextHolder.getTopActivity() != null && AppContextHolder.getTopActivity() instanceof VoiceLiveActivity) {
                    AppContextHolder.getTopActivity().finish();
                    return;
                }
                DialogFragment fragment = DialogHelper.getShowingDialog();
                if (fragment instanceof VoiceLiveDialogFragment) {
                    fragment.dismissAllowingStateLoss();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(LiveErrorEvent e) {
        // Only id 2, the id this controller's callbacks post, is handled.
        if (e.id == 2) {
            CLog.i(this.tag, "LiveErrorEvent");
            // In preview the game also gets openLiveEvent with state 0 after the stop; while
            // living only the stop runs; after LIVING_STOP the error is ignored.
            if (this.liveStatus == LiveStatus.LIVE_PREVIEW) {
                this.onLiveError();
                CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain()
                        .addCallbackLabel()
                        .put("func", "openLiveEvent")
                        .put("state", "0")
                        .put("reason", "audioTicket data error")
                        .build());
            } else if (this.isLiving()) {
                this.onLiveError();
            }
        }
    }

    public final void onLiveError() {
        CLog.i(this.tag, "onLiveError");
        LiveInfoManager.getInstance().started = true;
        this.finishLive();
    }


    /**
     * Example: from LIVING it moves to LIVING_STOP, sends stopLive, resets retries, sends the game
     * closeLiveEvent and dispatches onPrepare; from LIVE_PREVIEW it does the same minus the state
     * change and callback, so it can repeat; from LIVING_STOP nothing happens.
     */
    public final void finishLive() {
        CLog.i(this.tag, "finishLive, isLiving: " + this.isLiving());
        if (this.isLiving()) {
            this.liveStatus = LiveStatus.LIVING_STOP;

            LiveTcpManager.stopLive(LiveInfoManager.getInstance().channelId);
            VoiceEngine.resetRetryCount();
            CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain()
                    .addCallbackLabel()
                    .put("func", "closeLiveEvent")
                    .put("liveType", String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType))
                    .build());
            if (this.manager != null) {
                // manager stays null until the controller is registered, hence the check.
                this.manager.dispatchPrepare();
            }
        } else if (this.liveStatus == LiveStatus.LIVE_PREVIEW) {
            LiveTcpManager.stopLive(LiveInfoManager.getInstance().channelId);
            VoiceEngine.resetRetryCount();
            if (this.manager != null) {
                this.manager.dispatchPrepare();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(NetworkChangeEvent event) {
        // Network changes are only logged; the live is neither stopped nor refetched.
        switch (event.type) {
            case -2:
                CLog.i(this.tag, "断网");
                break;
            case 1:
                // Case 1 falls through into the empty default, so code added under default would
                // also run for it.
                CLog.i(this.tag, String.format(Locale.getDefault(), "网络变更!! pre:%d cur:%d", event.previousType, event.currentType));
            default:
        }

    }
}
