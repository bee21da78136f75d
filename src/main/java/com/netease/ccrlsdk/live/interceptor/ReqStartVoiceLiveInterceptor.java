/*
 * Sends the start-voice-live request over TCP and turns the reply into proceed or fail on the
 * chain. The request is built from the title, channel, game, cover and tag fields in
 * LiveInfoManager plus the SDK init config. Only the muted state is accepted; otherwise the step
 * fails at once. Result code 0 advances the chain, listed codes map to fixed messages, and other
 * codes use the server's reason when present.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.LiveRequestHelper;
import com.netease.ccrlsdk.live.LiveTcpConnector;

import org.json.JSONException;

/**
 * request the server to start voice live
 */
public final class ReqStartVoiceLiveInterceptor implements OpenLiveInterceptor {

    /**
     * This tag is used for both the send and TcpHelper.cancel, so a cancelled chain drops this
     * request by the same key.
     */
    private String tag = "ReqStartVoiceLiveInterceptor";

    @Override
    public final void intercept(final ChainCallback chain) {
        CLog.i("OpenLiveInterceptorChain", "ReqStartVoiceLiveInterceptor request start voice live->"
                + "title:" + LiveInfoManager.getLiveTitle()
                + " ChannelId:" + LiveInfoManager.getInstance().channelId + " GameType:" + LiveInfoManager.getInstance().gameType
                + " cover:" + LiveInfoManager.getInstance().cover);
        if (LiveInfoManager.getInstance().muted) {
            // Called before the request is built and sent. cancel() also calls it before
            // cancelling by tag.
            LiveTcpConnector.ensureConnected();
            String title = LiveInfoManager.getLiveTitle();
            int channelId = LiveInfoManager.getInstance().channelId;
            // A gameType that does not parse as an integer is sent as 0.
            int gameType = StringUtil.parseIntOrZero(LiveInfoManager.getInstance().gameType);
            TcpResponseHandler handler = new TcpResponseHandler() {
                        @Override
                        public final void onResponse(String tag, short sid, short cid, JsonData mJsonData) {
                            String msg = AppResHelper.getString(R.string.ccrlsdk_tips_err_net);
                            // A null reply is handled like a network error: the resource message
                            // is shown and reported.
                            if (mJsonData == null) {
                                chain.fail(msg, true, true);
                                return;
                            }
                            // For example, code 433 replaces the default network message with a
                            // fixed text and then reaches the fail call below. Only 0 returns
                            // without failing.
                            switch (mJsonData.optResultCode()) {
                                case 0:
                                    chain.proceed();
                                    return;
                                case 433:
                                    msg = "主播不在麦首";
                                    break;
                                case 438:
                                    msg = "主播没有签约";
                                    break;
                                case 26:
                                    msg = "请求参数有误";
                                    break;
                                case 769:
                                    msg = "用户不存在";
                                    break;
                                case 16:
                                    msg = "开播标题包含敏感词";
                                    break;
                                case 780:
                                    msg = "封面为空";
                                    break;
                                case 1539:
                                    msg = "主播跟直播信息不相等";
                                    break;
                                case 1287:
                                    msg = "用户不在当前频道";
                                    break;
                                default:
                                    // Unlisted codes use the server's reason only when
                                    // StringUtil.isValid accepts it; otherwise the network message
                                    // set above stays.
                                    if (mJsonData.mJsonData != null && StringUtil.isValid(mJsonData.mJsonData.optString("reason"))) {
                                        msg = mJsonData.mJsonData.optString("reason");
                                    }
                                    break;
                            }
                            chain.fail(msg, true, true);
                        }

                        @Override
                        public final void onTimeout(String tag, short sid, short cid) {
                            super.onTimeout(tag, sid, cid);
                            // A timeout fails with the same network message as a null reply.
                            chain.fail(AppResHelper.getString(R.string.ccrlsdk_tips_err_net), true, true);
                        }
                    };
            // The body keys are sent to the server as written, so renaming one changes the request
            // itself.
            JsonData data = JsonData.obtain();
            try {
                data.mJsonData.put("title", title);
                data.mJsonData.put("cid", channelId);
                data.mJsonData.put("gametype", gameType);
                data.mJsonData.put("gamename", LiveInfoManager.getInstance().gameName);
                data.mJsonData.put("cover", LiveInfoManager.getInstance().cover);
                data.mJsonData.put("main_tag", LiveInfoManager.getInstance().mainTag);
                data.mJsonData.put("sub_tag", LiveInfoManager.getInstance().subTag);
                data.mJsonData.put("game_uid", CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().gameUid);
                data.mJsonData.put("extra", CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().extra);
                // Sent with SID_VOICE and command id 1. The handler above is the only path from
                // the reply back to the chain.
                TcpHelper.getInstance().send(tag, LiveRequestHelper.SID_VOICE, (short) 1, data, true, false, handler);
            } catch (JSONException e) {
                // If a put throws, the request is never sent and only a log line is written, so
                // this step neither proceeds nor fails the chain.
                Log.e("VoiceLiveTcp", "startVoiceLive error : " + e, true);
            }
        } else {
            // When not muted, the step fails without sending anything, so the voice start request
            // is only ever sent in the muted state.
            chain.fail("直播参数错误:普通直播不允许使用语音开播流程", true, true);
        }

    }

    @Override
    public final void cancel() {
        // The same connection check runs here as before sending, then the pending request is
        // cancelled by this step's tag.
        LiveTcpConnector.ensureConnected();
        TcpHelper.getInstance().cancel(tag);
    }
}
