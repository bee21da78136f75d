/*
 * Drives the start of a custom push broadcast in two phases. getRtmpList first prepares the room:
 * it reads the fixed category, then either updates it on an existing room or applies for a new
 * one, then fetches room info, and only after that requests the push address list; error 605
 * closes the live room and retries, counting attempts in an instance field. openLiveRoom then
 * starts the session with a caller-chosen address, switches the floating UI to live mode and
 * connects danmu, whose callback ends the session when RSS close messages arrive. Results reach
 * callers only through ProviderCallback.
 */
package com.evmeto.livesdk.provider;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.evmeto.lib.xdanmuku.bean.KeepLiveBean;
import com.evmeto.livesdk.DouyuLiveSDK;
import com.evmeto.livesdk.base.RoomInfoManager;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.SDKHostAPI;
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
import com.evmeto.livesdk.streamer.IKernelApi;
import com.evmeto.livesdk.streamer.RtmpList;
import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.livesdk.utils.RunUIThread;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;

import rx.Observable;
import rx.functions.Func1;

public class StartBroadCastUtil {
    /**
     * Counts 605 retries across the recursive getRtmpList calls; only setmRetryCount resets it, so
     * a new attempt on the same instance continues from the previous count unless it is set back
     * to 0.
     */
    private int mRetryCount = 0;
    private int MAX_RETRY_COUNT = 3;

    /**
     * Filled lazily from FloatUIManager by getFloatUI, so read it through that getter.
     */
    private IFloatUI mFloatUI;

    public void setmRetryCount(int mRetryCount) {
        this.mRetryCount = mRetryCount;
    }

    /**
     * Reports once the chain ends: onNext with the address list, or onError from room preparation,
     * the retry limit, a 608 reason or any other error code.
     */
    public void getRtmpList(ProviderCallback<RtmpList> callback) {
        // Room preparation must succeed first; the RoomBean itself is unused, and its arrival only
        // gates the address request.
        beforeStartBroadCast(new ProviderCallback<RoomBean>() {
            @Override
            public void onError(int code, String err, Throwable e) {
                callback.onError(code, err, e);
            }

            @Override
            public void onNext(RoomBean roomBean) {
                ServiceGenerator.createService(IKernelApi.class)
                        .getRtmpList(SDKHostAPI.API_HOST, UserInfoManager.getInstance().getCacheKey(), "")
                        .subscribe(new APISubscriber<RtmpList>() {
                            @Override
                            public void onNext(RtmpList rtmpList) {
                                callback.onNext(rtmpList);
                            }

                            @Override
                            protected void onError(int errorCode, String msg, Throwable e) {
                                // Only 605 and 608 get special handling; every other code goes to
                                // the caller unchanged.
                                switch (errorCode) {
                                    case 605://房间状态异常(受限\房间不存在...)
                                        // Trace from a zero count: 605 replies at counts 0, 1, 2
                                        // and 3 each increment and retry, and the fifth 605, seen
                                        // at count 4, fails with a fixed message in place of the
                                        // server's.
                                        if (mRetryCount > MAX_RETRY_COUNT) {
                                            callback.onError(errorCode, "无法获取推流地址", e);
                                            return;
                                        }
                                        // Incremented before the close request, so the
                                        // close-failure branch below sees the updated count.
                                        mRetryCount++;
                                        LogUtil.debug("获取推流地址：重试第" + mRetryCount + "次");
                                        // Closes the room, then reruns the whole chain, room
                                        // preparation included, by calling getRtmpList again with
                                        // the same callback.
                                        closeLiveRoom().subscribe(new APISubscriber<String>() {
                                            @Override
                                            public void onNext(String s) {
                                                LogUtil.debug("获取推流地址：尝试关闭直播间，成功  msg = " + s);
                                                getRtmpList(callback);
                                            }

                                            @Override
                                            protected void onError(int errorCode, String msg, Throwable e) {
                                                LogUtil.debug("获取推流地址：尝试关闭直播间，失败  error =  " + errorCode + ",msg = " + msg);
                                                // A failed close still retries while the count is
                                                // below 3; once the count reaches 3 after the
                                                // increment above, the caller gets the close
                                                // request's error code with the fixed message.
                                                if (mRetryCount >= MAX_RETRY_COUNT) {
                                                    callback.onError(errorCode, "无法获取推流地址", e);
                                                } else {
                                                    getRtmpList(callback);
                                                }
                                            }
                                        });
                                        break;
                                    case 608://房间已被其他主播顶上
                                        // 608 errors carry JSON in msg; its reason field replaces
                                        // msg when parsing works, a JSON object without reason
                                        // yields null, and a JSONException keeps the raw msg.
                                        String errmsg = msg;
                                        try {
                                            errmsg = JSON.parseObject(msg).getString("reason");
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                        callback.onError(errorCode, errmsg, e);
                                        break;
                                    default:
                                        callback.onError(errorCode, msg, e);
                                        break;
                                }
                            }
                        });
            }
        });
    }

    /**
     * Returns the close request as an Observable for the caller to subscribe to, as getRtmpList
     * does; the last argument 1 is passed as given.
     */
    public Observable<String> closeLiveRoom() {
        return ServiceGenerator.createService(IKernelApi.class)
                .closeLive(SDKHostAPI.API_HOST, UserInfoManager.getInstance().getCacheKey(), 1);
    }

    public void openLiveRoom(String fmsVal,String rtmpId,final ProviderCallback<String> callback,final ILiveServiceApi controllerCallback) {
        // Empty fmsVal or rtmpId fails with code 0 before any state changes. The custom-push flag
        // below is set only after this check.
        if (TextUtils.isEmpty(fmsVal) || TextUtils.isEmpty(rtmpId)) {
            callback.onError(0, "推流信息错误，请重试", null);
            return;
        }

        //标记为自定义推流
        DouyuLiveSDK.getInstance().setCustomPushStream(true);

        // The start request runs with the custom-push flag already set, and the error path below
        // leaves that flag as it is; the other arguments are fixed values plus the category id
        // from RoomInfoManager.
        ServiceGenerator.createService(IKernelApi.class)
                .startLive(SDKHostAPI.API_HOST,
                        UserInfoManager.getInstance().getCacheKey(),
                        fmsVal,
                        rtmpId,
                        22,
                        0,
                        0,
                        "",
                        "",
                        RoomInfoManager.getInstance().getCateId(),
                        1
                ).subscribe(new APISubscriber<String>() {
            @Override
            public void onNext(String s) {
                LogUtil.debug("推流成功 => 展示推流框");
                // isLiving is set before the UI switches; the danmu onRSS handler checks it and
                // ignores close messages while it is false.
                DouyuLiveSDK.getInstance().isLiving = true;
                DouyuLiveSDK.getInstance().callbackOnLiveStart();
                // Switch tags and attach the controller before showStartMessages(), so the window
                // opens in live mode.
                getFloatUI().hideTag(IFloatUI.FloatTag.MAIN);
                getFloatUI().showTag(IFloatUI.FloatTag.LIVING);
                getFloatUI().setLiveService(controllerCallback);
                getFloatUI().showStartMessages();
                // Connects danmu with the same cache key; getDanmu sets a new callback on the
                // shared DanmuManager each time it is called.
                getDanmu().connect(UserInfoManager.getInstance().getCacheKey());

                //推流成功，回调出去，通知结果
                DyAnchorStateCallbackAgent.getInstance().onStartBroadCastSuccess();
                callback.onNext(s);
            }

            @Override
            protected void onError(int errorCode, String msg, Throwable e) {
                // Start failures pass through unchanged; on this path neither the floating UI nor
                // isLiving changes.
                callback.onError(errorCode, msg, e);
            }
        });
    }

    /**
     * Caches FloatUIManager.getInstance() on first use; onRSS below calls
     * FloatUIManager.getInstance() directly.
     */
    private IFloatUI getFloatUI() {
        if (mFloatUI == null) {
            mFloatUI = FloatUIManager.getInstance();
        }
        return mFloatUI;
    }


    /**
     * Chains three requests: fixed category, then modify or apply, then room info; a failure at
     * any step skips the rest and reaches callback.onError.
     */
    private void beforeStartBroadCast(final ProviderCallback<RoomBean> callback) {
        StartLivingHelper.getFixedCate()
                .flatMap(new Func1<FixedCateBean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(FixedCateBean fixedCateBean) {
                        // A user who already has a room only gets its category set to the fixed
                        // cid2 and cid3; otherwise a new room is applied for with them.
                        if (UserInfoManager.getInstance().hasRoom()) {
                            return StartLivingHelper.modifyCate(fixedCateBean.cid2, fixedCateBean.cid3)
                                    .map(new Func1<ModifyCateCmtBean, Boolean>() {
                                        @Override
                                        public Boolean call(ModifyCateCmtBean cateCmtBean) {
                                            // A null modify result maps to false, but the next
                                            // step ignores the Boolean, so room info is fetched
                                            // either way.
                                            return cateCmtBean != null;
                                        }
                                    });
                        } else {
                            return StartLivingHelper.applyForRoom(fixedCateBean.cid2, fixedCateBean.cid3);
                        }
                    }
                })
                .flatMap(new Func1<Boolean, Observable<RoomBean>>() {
                    @Override
                    public Observable<RoomBean> call(Boolean bool) {
                        return StartLivingHelper.getRoomInfo(UserInfoManager.getInstance().getCacheKey());
                    }
                })
                .subscribe(new APISubscriber<RoomBean>() {
                    @Override
                    protected void onError(int errorCode, String msg, Throwable e) {
                        callback.onError(errorCode, msg, e);
                    }

                    @Override
                    public void onNext(RoomBean roomBean) {
                        callback.onNext(roomBean);
                    }
                });
    }

    /**
     * Returns the shared DanmuManager after giving it a callback that writes errors and heat to
     * the floating UI and ends the live session on RSS close messages.
     */
    public IDanmu getDanmu() {
        DanmuManager danmu = DanmuManager.getInstance();
        danmu.setCallback(new IDanmu.Callback() {
            @Override
            public void onDanmuError(String errorMsg) {
                getFloatUI().appendDanmu("弹幕服务器连接失败 -  " + errorMsg);
            }

            @Override
            public void onDanmuSuccess() {

            }

            @Override
            public void onDanmuKeepLive(KeepLiveBean keepLiveBean) {
                // Each keep-live message passes its hot value to the floating UI as the heat
                // figure.
                getFloatUI().setHotDegree(keepLiveBean.hot);
            }

            @Override
            public void onRSS(int code) {
                LogUtil.debug("收到RSS消息，code = " + code);
                // Close messages are dropped while isLiving is false, so nothing here runs outside
                // a live session.
                if (!DouyuLiveSDK.getInstance().isLiving) {
                    return;
                }
                // The session is ended on the calling thread before the reason text is chosen;
                // only the view changes below are posted through RunUIThread.
                FloatUIManager.getInstance().endLive();
                String msg = "";
                switch (code) {
                    // A ban also clears the stored user and resets the entry points, beyond ending
                    // the session.
                    case -100://帐号被封禁
                        UserInfoManager.getInstance().clearUser();
                        FloatUIManager.getInstance().resetEntrances();
                        msg = "您的帐号已被封禁";
                        break;
                    // Codes 2 and 4 share one message; any code not listed, such as 5, falls to
                    // the default text.
                    case 2://超管关闭房间
                    case 4://超管关闭房间
                        msg = "房间被超管关闭";
                        break;
                    case 3://系统关闭房间
                        msg = "房间被系统关闭";
                        break;
                    case 1:
                        msg = "房间被关闭,请检查帐号是否在别处登录";
                        break;
                    default://房间关闭
                        msg = "房间被关闭";
                        break;
                }
                // Copied into a final local because msg is reassigned in the switch and the
                // Runnable can only capture a final or effectively final variable.
                final String reason = msg;
                // Hides the LIVING tag and shows feedback with the chosen reason and a null second
                // argument, both posted through RunUIThread.
                RunUIThread.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.LIVING);
                        FloatUIManager.getInstance().showFeedback(reason, null);
                    }
                });
            }
        });
        return danmu;
    }

}
