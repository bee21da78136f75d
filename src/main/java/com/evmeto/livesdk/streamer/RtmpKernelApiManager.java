/*
 * Fetches the list of RTMP push servers for an app, hands out usable URLs one at a time, and
 * starts or force-closes the live session on the server. requestRtmpUrl stores the returned list
 * and reports through IKernelApi.SimpleResult. On error 605 it asks the server to close the live
 * room, requests again, and counts the attempts in retryCount. After a SUCCESS result,
 * getAvailableUrl and getNextUrl walk rtmpListData.rtmpList through rtmpIndex and remember the
 * chosen entry in currentRtmp. startPublish then sends that entry's id with the list's fmsCode, so
 * it needs both a stored list and a chosen URL.
 */
package com.evmeto.livesdk.streamer;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.livesdk.base.RoomInfoManager;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.SDKHostAPI;
import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;

import java.util.List;

import rx.Observable;

/**
 * 内核专用的推流地址维护类
 */
public final class RtmpKernelApiManager {
    /**
     * Counts retries of requestRtmpUrl after ERROR_RETRY. It is reset once a request ends, so
     * retries made for one request do not count against later requests on the same instance.
     */
    private static final int MAX_RETRY_COUNT = 3; // 尝试次数
    /**
     * Client type code sent unchanged to startLive on every publish request.
     */
    private int liveClientType = 22;
    /**
     * Retry attempts made by the current request chain after error 605, shared by the nested
     * callbacks. It is set back to 0 when a response body arrives, on any other error, and
     * whenever the chain gives up.
     */
    private int retryCount = 0;
    private static final int STATE_IDLE = 1;

    private boolean useH265;
    /**
     * Null until a request returns a non-empty list; a later empty or failed response leaves the
     * previous list in place.
     */
    private RtmpList rtmpListData; // 推流地址数据封装
    /**
     * Index into rtmpListData.rtmpList of the entry last handed out. A newly stored list resets
     * it.
     */
    private int rtmpIndex;
    /**
     * Entry behind the URL last returned by getAvailableUrl, which is the only place it is set;
     * startPublish reads its id.
     */
    private RtmpList.Rtmp currentRtmp;

    /**
     * Result codes passed to SimpleResult.onResult; 605 and 608 get special handling in
     * requestRtmpUrl, and any other server code is passed through unchanged.
     */
    public interface RtmpError {
        int SUCCESS = 0;
        int FAILURE = -1;
        int UNKNOWN_ERROR = -999;
        /**
         * 请求推流服务器失败，需要重试
         * 可尝试调用{@link RtmpKernelApiManager#closeLiveRoom()}强关直播间，再次请求数据
         */
        int ERROR_RETRY = 605;
        int ERROR_607 = 607;
        int ERROR_REASON = 608;
        int ERROR_609 = 609;
        int ERROR_618 = 618;
    }
    /**
     * useH265 only changes the flag startPublish sends (1 or 0); URLs are always taken from
     * rtmpList.
     */
    public RtmpKernelApiManager(boolean useH265) {
        this.useH265 = useH265;
    }

    /**
     * 获取推流验证码
     * 必须在获取推流地址接口之后才能调用
     */
    public String getFmsCode() {
        // Empty string rather than null before any list has been stored.
        if (rtmpListData == null) {
            return "";
        } else {
            return rtmpListData.fmsCode;
        }
    }

    /**
     * 获取可用的推流地址
     */
    public String getAvailableUrl() {
        // Precondition: a successful requestRtmpUrl must have stored a list, because rtmpListData
        // is read without a null check.
        final List<RtmpList.Rtmp> list = rtmpListData.rtmpList;
        final int size = list.size();
        // Scans forward from rtmpIndex, skips entries with an empty id or url, and leaves
        // rtmpIndex on the entry it returns. Example: with list [A with empty url, B] and
        // rtmpIndex 0, A is skipped, B.url is returned and rtmpIndex is 1.
        for (; rtmpIndex < size; rtmpIndex++) {
            RtmpList.Rtmp rtmp = list.get(rtmpIndex);
            if (!TextUtils.isEmpty(rtmp.id) && !TextUtils.isEmpty(rtmp.url)) {
                currentRtmp = rtmp;
                return currentRtmp.url;
            }
        }
        // No usable entry remains; rtmpIndex now equals the list size and currentRtmp still holds
        // the previous choice.
        return null;
    }

    /**
     * 获取下一个推流地址
     */
    public String getNextUrl() {
        // Steps past the current entry before scanning; in the example above rtmpIndex becomes 2
        // and null is returned.
        rtmpIndex++;
        return getAvailableUrl();
    }

    /**
     * 请求推流地址
     */
    public void requestRtmpUrl(final String appId, final IKernelApi.SimpleResult callback) {
        LogUtil.debug("[获取推流地址]:appId = " + appId);
        ServiceGenerator.createService(IKernelApi.class)
                        .getRtmpList(SDKHostAPI.apiHost, UserInfoManager.getInstance().getCacheKey(), appId)
                        .subscribe(new APISubscriber() {
                            @Override
                            public void onNext(Object o) {
                                // The cast assumes getRtmpList emits an RtmpList; a null emission
                                // is handled below as FAILURE.
                                RtmpList data = (RtmpList) o;
                                handleRtmpList(data);
                            }

                            private void handleRtmpList(RtmpList data) {
                                LogUtil.debug("[获取推流地址]:请求成功");
                                // Any response body ends the retry chain, so the counter restarts
                                // even when the list is rejected below.
                                retryCount = 0;
                                // A missing or empty list is reported as FAILURE and does not
                                // replace the stored list.
                                if (data == null || data.rtmpList == null || data.rtmpList.isEmpty()) {
                                    callback.onResult(RtmpError.FAILURE, "推流地址数据异常");
                                    return;
                                }
                                rtmpListData = data;
                                // A new list starts the scan from its first entry.
                                rtmpIndex = 0;
                                callback.onResult(RtmpError.SUCCESS, "");
                            }

                            @Override
                            protected void onError(int error, String msg, Throwable throwable) {
                                LogUtil.debug("获取推流地址：请求失败，error = " + error + ", msg = " + msg);
                                // Only consecutive 605 errors build up the counter.
                                if (error != RtmpError.ERROR_RETRY) retryCount = 0;
                                switch (error) {
                                    case RtmpError.ERROR_RETRY: // 进行重试
                                        // Once the count passes the limit, UNKNOWN_ERROR ends
                                        // the chain.
                                        if (retryCount > MAX_RETRY_COUNT) {
                                            retryCount = 0;
                                            callback.onResult(RtmpError.UNKNOWN_ERROR, "无法获取推流地址");
                                            return;
                                        }
                                        retryCount += 1;
                                        LogUtil.debug("获取推流地址：重试第" + retryCount + "次");
                                        // Asks the server to close the live room, then requests
                                        // again. If the close call succeeds each time, the counter
                                        // goes 1, 2, 3, 4, so four re-requests are made and a
                                        // fifth 605 (counter 4 > 3) gives UNKNOWN_ERROR.
                                        closeLiveRoom().subscribe(new APISubscriber() {
                                            @Override
                                            public void onNext(Object o) {
                                                handleCloseRoomSuccess((String) o);
                                            }

                                            private void handleCloseRoomSuccess(String msg) {
                                                LogUtil.debug("获取推流地址：尝试关闭直播间，成功  msg = " + msg);
                                                requestRtmpUrl(appId, callback);
                                            }

                                            @Override
                                            protected void onError(int error, String msg, Throwable throwable) {
                                                LogUtil.debug("获取推流地址：尝试关闭直播间，失败  error =  " + error + ",msg = " + msg);
                                                // The counter was already raised above, so after a
                                                // failed close only attempts 1 and 2 request again;
                                                // at 3 or 4 the chain ends with UNKNOWN_ERROR.
                                                if (retryCount < MAX_RETRY_COUNT) {
                                                    requestRtmpUrl(appId, callback);
                                                } else {// 重试次数已经到达最大，无法获取推流地址
                                                    retryCount = 0;
                                                    callback.onResult(RtmpError.UNKNOWN_ERROR, "无法获取推流地址");
                                                }
                                            }
                                        });
                                        break;
                                    case RtmpError.ERROR_REASON: // 从返回信息中取出原因
                                        // Falls back to the raw msg when it is not valid JSON; if
                                        // it parses but has no reason field, getString gives null
                                        // and null is passed on.
                                        String decodedMsg = msg;
                                        try {
                                            final JSONObject jsonObject = JSON.parseObject(msg);
                                            decodedMsg = jsonObject.getString("reason");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        callback.onResult(error, decodedMsg);
                                        break;
                                    default:
                                        callback.onResult(error, msg); // 无法处理的错误信息
                                        break;
                                }
                            }
                        });
    }

    /**
     * 推流
     * @param appId
     * @param subscriber 回调
     */
    public void startPublish(String appId, APISubscriber<String> subscriber) {
        // Needs a stored list and an entry chosen by getAvailableUrl or getNextUrl; otherwise the
        // error goes straight to the subscriber and no request is made.
        if (rtmpListData == null || currentRtmp == null) {
            subscriber.onError(new NullPointerException("推流信息错误，请重试"));
            return;
        }
        // Sends the fms code, the chosen entry's id, the client type, 1 for H.265 or 0, the appId
        // and the room id from RoomInfoManager; the subscriber receives the server's reply.
        ServiceGenerator
                .createService(IKernelApi.class)
                .startLive(SDKHostAPI.apiHost,
                        UserInfoManager.getInstance().getCacheKey(),
                        rtmpListData.fmsCode,
                        currentRtmp.id,
                        liveClientType,
                        useH265 ? 1 : 0,
                        0,
                        appId,
                        "",
                        RoomInfoManager.getInstance().getRoomId(), 1)
                .subscribe(subscriber);
    }

    /**
     * 通知服务器，关闭直播间
     * 用于获取推流地址失败后重试
     */
    public Observable<String> closeLiveRoom() {
        // Returns the request Observable for the caller to subscribe to; requestRtmpUrl subscribes
        // to it on each 605 retry.
        return ServiceGenerator
                .createService(IKernelApi.class)
                .closeLive(SDKHostAPI.apiHost, UserInfoManager.getInstance().getCacheKey(), 1);
    }

}
