/*
 * Watches a live room for server broadcasts and login changes, and ends, pauses, resumes or leaves
 * the live in response. onStart registers with the event bus and onExit unregisters, so the three
 * login handlers run only between those calls, on the main thread. onEnterRoom adds the TCP
 * broadcast listeners, and onPrepare and LoginInfoEvent send a leave request for the current
 * roomId. The muted flag of LiveInfoManager picks the target throughout: the voice controller when
 * true, the video controller when false, each fetched from the group by a string key. A static
 * retry counter limits how many times a failed resume after re-login is tried again before the
 * live is stopped with an error.
 */
package com.netease.ccrlsdk.live.roomcontrollers.state;

import android.content.Intent;
import android.widget.Toast;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.controller.login.LoginManager;
import com.netease.cc.controller.login.event.LoginEvent;
import com.netease.cc.controller.login.event.LoginInfoEvent;
import com.netease.cc.controller.login.event.LoginStateEvent;
import com.netease.cc.controller.uinfo.UserInfoController;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.LiveRequestHelper;
import com.netease.ccrlsdk.live.OpenLiveInterceptorChain;
import com.netease.ccrlsdk.live.interceptor.OpenLiveInterceptor;
import com.netease.ccrlsdk.live.model.RecordLiveParam;
import com.netease.ccrlsdk.live.roomcontrollers.base.RoomControllerGroup;
import com.netease.ccrlsdk.live.roomcontrollers.voice.OpenLiveController;
import com.netease.ccrlsdk.live.roomcontrollers.voice.StartVoiceLiveController;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public final class RoomStateController extends RoomControllerGroup {
    // Remaining attempts to re-enter the room after a re-login; reset to 1 on success.
    private static int retryCount = 1;

    @Override
    public final void onStart(Intent intent, RecordLiveParam recordLiveParam) {
        super.onStart(intent, recordLiveParam);
        // Registers this instance so the @Subscribe login handlers below start receiving events;
        // it is paired with the unregister in onExit.
        EventBusHelper.register(this);
    }

    @Override
    public final void onExit(Intent intent, boolean success) {
        super.onExit(intent, success);
        // Without this, the event bus would keep this controller registered and its login handlers
        // would still act after the room has exited.
        EventBusHelper.unregister(this);
    }

    @Override
    public final void onEnterRoom() {
        super.onEnterRoom();
        // Five broadcast listeners are registered here, each keyed by sid/cid. Every one ends the
        // live in the current mode and then shows its own toast. A controller lookup that returns
        // null skips the finish, but the toast still shows.
        TcpHelper.getInstance().recvBroadcast("RoomStateController", (short) 6144, (short) 30, true, new TcpResponseHandler() {
            @Override
            public final void onResponse(String tag, short sid, short cid, JsonData data) {
                if (data != null && data.mJsonData != null) {
                    CLog.i("RoomStateController", "被踢房间或被踢频道" + data.mJsonData.toString());
                    int type = data.mJsonData.optInt("type", 1);
                    CLog.i("RoomStateController", "be kicked!! type " + type);
                    // The muted flag chooses the controller. The string key must match the name
                    // the controller was added under, or findController gives null and only the
                    // toast runs.
                    if (LiveInfoManager.getInstance().muted) {
                        StartVoiceLiveController startVoiceLiveController =
                                (StartVoiceLiveController) RoomStateController.this.findController("roomcontrollers.StartVoiceLiveController");
                        if (startVoiceLiveController != null) {
                            startVoiceLiveController.finishLive();
                        }
                    } else {
                        OpenLiveController openLiveController =
                                (OpenLiveController) RoomStateController.this.findController("roomcontrollers.RoomOpenLiveController");
                        if (openLiveController != null) {
                            openLiveController.finishLive();
                        }
                    }
                    ToastUtil.showToast(AppContextHolder.getApplication(), AppResHelper.getString(R.string.ccrlsdk_tip_error_kick_out_channel),
                            Toast.LENGTH_SHORT);
                }
            }
        });
        // The second listener reads nothing from data, so it does not check it for null. It
        // finishes the live on every broadcast with this sid/cid.
        TcpHelper.getInstance().recvBroadcast("RoomStateController", LiveRequestHelper.SID_ROOM, (short) 24, true, new TcpResponseHandler() {
            @Override
            public final void onResponse(String tag, short sid, short cid, JsonData data) {
                CLog.i("RoomStateController", "在其他设备直播，被顶视频");
                if (LiveInfoManager.getInstance().muted) {
                    StartVoiceLiveController startVoiceLiveController =
                            (StartVoiceLiveController) RoomStateController.this.findController("roomcontrollers.StartVoiceLiveController");
                    if (startVoiceLiveController != null) {
                        startVoiceLiveController.finishLive();
                    }
                } else {
                    OpenLiveController openLiveController =
                            (OpenLiveController) RoomStateController.this.findController("roomcontrollers.RoomOpenLiveController");
                    if (openLiveController != null) {
                        openLiveController.finishLive();
                    }
                }
                ToastUtil.showToast(AppContextHolder.getApplication(), AppResHelper.getString(R.string.ccrlsdk_tip_error_push_out_channel), Toast.LENGTH_SHORT);
            }
        });
        // The third listener acts only when "result" is 0, which defaults to -1 when the key is
        // absent, and the nested "data" object carries the expected msgtype. Any other payload is
        // just logged.
        TcpHelper.getInstance().recvBroadcast("RoomStateController", (short) -24562, (short) 2, true, new TcpResponseHandler() {
            @Override
            public final void onResponse(String tag, short sid, short cid, JsonData data) {
                if (data != null && data.mJsonData != null) {
                    CLog.i("RoomStateController", "被禁播-->" + data.mJsonData.toString());
                    int result = data.mJsonData.optInt("result", -1);
                    // Example: {"result":0,"data":{"msgtype":641}} finishes the live and shows the
                    // long toast, while {"result":1} or a missing "data" object does nothing
                    // further.
                    if (result == 0) {
                        JSONObject jsonData = data.mJsonData.optJSONObject("data");
                        // msgtype 641 marks a live-forbidden notice
                        if (jsonData != null && jsonData.optInt("msgtype") == 641) {
                            CLog.i("RoomStateController", "forbid live!! ", true);
                            if (LiveInfoManager.getInstance().muted) {
                                StartVoiceLiveController startVoiceLiveController =
                                        (StartVoiceLiveController) RoomStateController.this.findController("roomcontrollers.StartVoiceLiveController");
                                if (startVoiceLiveController != null) {
                                    startVoiceLiveController.finishLive();
                                }
                            } else {
                                OpenLiveController openLiveController =
                                        (OpenLiveController) RoomStateController.this.findController("roomcontrollers.RoomOpenLiveController");
                                if (openLiveController != null) {
                                    openLiveController.finishLive();
                                }
                            }
                            ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_tip_error_be_freeze, Toast.LENGTH_LONG);
                        }
                    }
                }
            }
        });
        // Like the second listener, the fourth ignores the payload and finishes the live
        // unconditionally. It uses a long toast resource instead of a formatted string.
        TcpHelper.getInstance().recvBroadcast("RoomStateController", (short) 6144, (short) 31, true, new TcpResponseHandler() {
            @Override
            public final void onResponse(String tag, short sid, short cid, JsonData data) {
                CLog.i("RoomStateController", "用户被调度频道通知");
                if (LiveInfoManager.getInstance().muted) {
                    StartVoiceLiveController startVoiceLiveController =
                            (StartVoiceLiveController) RoomStateController.this.findController("roomcontrollers.StartVoiceLiveController");
                    if (startVoiceLiveController != null) {
                        startVoiceLiveController.finishLive();
                    }
                } else {
                    OpenLiveController openLiveController =
                            (OpenLiveController) RoomStateController.this.findController("roomcontrollers.RoomOpenLiveController");
                    if (openLiveController != null) {
                        openLiveController.finishLive();
                    }
                }
                ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_tip_error_dispatch_channel, Toast.LENGTH_LONG);
            }
        });
        TcpHelper.getInstance().recvBroadcast("RoomStateController", (short) 6144, (short) 16, true, new TcpResponseHandler() {
            @Override
            public final void onResponse(String tag, short sid, short cid, JsonData data) {
                if (data != null && data.mJsonData != null) {
                    // The try keeps any exception raised while handling the payload inside this
                    // handler, where it is logged instead of escaping into the TCP callback.
                    try {
                        CLog.i("RoomStateController", "当前直播间有其他人开播监听-->" + data.mJsonData.toString());
                        int result = data.mJsonData.optInt("result", -1);
                        if (result == 0) {
                            // Because the comparison uses String.equals, a null user ccid never
                            // matches. In that case any ccid other than "0" ends the live.
                            // Example: payload ccid "123" with user ccid "456" finishes the live,
                            // while ccid "456" is ignored.
                            String ccid = data.mJsonData.optString("ccid", "0");
                            // The live is ended only when the payload names another ccid. The
                            // default "0" and a ccid equal to the user's ccid are both ignored.
                            if (!"0".equals(ccid) && !ccid.equals(UserInfoController.getInstance().ccid)) {
                                if (LiveInfoManager.getInstance().muted) {
                                    StartVoiceLiveController startVoiceLiveController =
                                            (StartVoiceLiveController) RoomStateController.this.findController("roomcontrollers.StartVoiceLiveController");
                                    if (startVoiceLiveController != null) {
                                        startVoiceLiveController.finishLive();
                                    }
                                } else {
                                    OpenLiveController openLiveController =
                                            (OpenLiveController) RoomStateController.this.findController("roomcontrollers.RoomOpenLiveController");
                                    if (openLiveController != null) {
                                        openLiveController.finishLive();
                                    }
                                }
                                ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_tip_error_kick_out_other_living, Toast.LENGTH_LONG);
                            }
                        }
                    } catch (Exception e) {
                        CLog.e("RoomStateController", e);
                    }
                }
            }
        });
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onEvent(LoginStateEvent event) {
        CLog.i("RoomStateController", "logout...", true);
        stopLocalLive();
        // This lookup runs even in muted mode, so the video controller is stopped whenever it
        // exists, whichever mode is active.
        OpenLiveController openLiveController = (OpenLiveController) this.findController("roomcontrollers.RoomOpenLiveController");
        if (openLiveController != null) {
            openLiveController.stopForBackground();
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onEvent(LoginEvent event) {
        CLog.i("RoomStateController", "logfail...result = " + event.getInt("loginCode"), true);
        // The error state is skipped only when loginCode is 4100 and LoginManager still allows a
        // retry. Example: code 4100 with canRetryLogin false, or any other code, calls
        // stopLocalLive.
        if (event.getInt("loginCode") != 4100 || !LoginManager.getInstance().canRetryLogin()) {
            stopLocalLive();
        }
        // This step runs whatever the login code: a voice live is finished, and a video live is
        // only stopped for background, so restartEngine can bring it back after a later login.
        if (LiveInfoManager.getInstance().muted) {
            StartVoiceLiveController startVoiceLiveController =
                    (StartVoiceLiveController) this.findController("roomcontrollers.StartVoiceLiveController");
            if (startVoiceLiveController != null) {
                startVoiceLiveController.finishLive();
            }
        } else {
            OpenLiveController openLiveController = (OpenLiveController) this.findController("roomcontrollers.RoomOpenLiveController");
            if (openLiveController != null) {
                openLiveController.stopForBackground();
            }
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onEvent(LoginInfoEvent event) {
        CLog.i("RoomStateController", "login...", true);
        // After a successful login, the resume chain runs when LiveInfoManager.started is false.
        // Otherwise a leave request is sent for the current roomId.
        if (!LiveInfoManager.getInstance().started) {
            this.retryEnterRoom();
        } else {
            this.leaveRoom();
        }
    }

    @Override
    public final void onPrepare() {
        super.onPrepare();
        // The leave request goes out after the group's own prepare step, using whatever roomId
        // LiveInfoManager holds at that moment.
        this.leaveRoom();
    }

    /**
     * Runs the resume chain of OpenLiveInterceptorChain. Its listener either restarts the live in
     * the current mode on success, or retries and finally stops the live on failure.
     */
    private void retryEnterRoom() {
        (new OpenLiveInterceptorChain()).startLiveResume(new OpenLiveInterceptor.OpenLiveChainListener() {
            @Override
            public final void proceed() {
                CLog.i("RoomStateController", "retryEnterRoomAndRestartLive");
            }

            @Override
            public final void succeed() {
                CLog.i("RoomStateController", "retryEnterRoomAndRestartLive onSuccess!!!");
                // The counter is restored on success so a later failed resume again gets one extra
                // attempt.
                RoomStateController.retryCount = 1;
                if (LiveInfoManager.getInstance().muted) {
                    StartVoiceLiveController startVoiceLiveController =
                            (StartVoiceLiveController) RoomStateController.this.findController("roomcontrollers.StartVoiceLiveController");
                    if (startVoiceLiveController != null) {
                        CLog.i(startVoiceLiveController.tag, "restartLive, isLiving: " + startVoiceLiveController.isLiving());
                        // The voice path fetches a new ticket only if the controller still reports
                        // it is living. The video path always restarts its engine with true.
                        if (startVoiceLiveController.isLiving()) {
                            startVoiceLiveController.fetchVoiceTicket();
                        }
                    }
                } else {
                    OpenLiveController openLiveController =
                            (OpenLiveController) RoomStateController.this.findController("roomcontrollers.RoomOpenLiveController");
                    if (openLiveController != null) {
                        openLiveController.restartEngine(true);
                    }
                }
            }

            @Override
            public final void fail(String reason, boolean showToast, boolean reportFailure) {
                CLog.i("RoomStateController", "retryEnterRoomAndRestartLive failed-->" + reason + " retryEnterRoomAndRestartLiveTime:" +
                        RoomStateController.retryCount);
                // Trace with the counter at 1: the first failure lowers it to 0 and calls
                // retryEnterRoom again. A second failure finds 0 and calls stopLocalLive. The
                // counter is static, so its value is shared by every instance and is reset only by
                // succeed.
                if (RoomStateController.retryCount > 0) {
                    RoomStateController.retryCount = RoomStateController.retryCount - 1;
                    // Each retry builds a new interceptor chain and a new listener. The counter is
                    // the only state carried between attempts.
                    RoomStateController.this.retryEnterRoom();
                } else {
                    RoomStateController.this.stopLocalLive();
                }
            }
        });
    }

    private void leaveRoom() {
        // The roomId field is sent as "roomId" in both the log and the request.
        CLog.i("RoomStateController", "leaveRoom-->roomId:" + LiveInfoManager.getInstance().roomId);
        JsonData jsonData = new JsonData();
        try {
            // JSONObject.put can throw JSONException. When it does, the warning is logged and no
            // leave request is sent.
            jsonData.mJsonData.put("roomId", LiveInfoManager.getInstance().roomId);
        } catch (Exception e) {
            CLog.w("RoomStateController", "leaveRoom error", e, new Object[0]);
            return;
        }
        // The response is only logged when it has data. No result code is checked, and nothing is
        // retried here if leaving fails.
        TcpHelper.getInstance().send("RoomStateController", LiveRequestHelper.SID_ROOM, (short) 2, jsonData, true, true, new TcpResponseHandler() {
            @Override
            public final void onResponse(String tag, short sid, short cid, JsonData data) {
                if (data != null && data.mJsonData != null) {
                    CLog.i("RoomStateController", "leaveRoom-->onResponse:" + data.mJsonData.toString());
                }
            }
        });
    }

    /**
     * Puts the live into an error state rather than finishing it: onLiveError for voice and
     * showLiveError for video. If the matching controller is not found, nothing happens.
     */
    private void stopLocalLive() {
        if (LiveInfoManager.getInstance().muted) {
            StartVoiceLiveController startVoiceLiveController =
                    (StartVoiceLiveController) findController("roomcontrollers.StartVoiceLiveController");
            if (startVoiceLiveController != null) {
                startVoiceLiveController.onLiveError();
            }
        } else {
            OpenLiveController openLiveController =
                    (OpenLiveController) findController("roomcontrollers.RoomOpenLiveController");
            if (openLiveController != null) {
                openLiveController.showLiveError();
            }
        }
    }
}
