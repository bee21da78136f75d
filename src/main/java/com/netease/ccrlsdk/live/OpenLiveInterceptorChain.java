/*
 * Builds and starts the ordered interceptor lists for three paths: screen live, voice live, and
 * resuming a paused live. Each entry point first writes the game, quality, tag and muted values
 * into the LiveInfoManager singleton, which the interceptors and the resume path later read. It
 * then cancels and clears the list left by the previous run and refills it. Finally it hands the
 * list to a chain object of the same simple name from the interceptor package, tells the listener
 * to proceed and calls the chain's proceed(). Screen live also reads a remote JSON config that can
 * switch useMicAudio off for listed game types.
 */
package com.netease.ccrlsdk.live;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.cc.common.config.JsonTableConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.controller.uinfo.UserInfoController;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.interceptor.CheckAndroidVersionInterceptor;
import com.netease.ccrlsdk.live.interceptor.CheckChannelModeInterceptor;
import com.netease.ccrlsdk.live.interceptor.CheckIsAdultInterceptor;
import com.netease.ccrlsdk.live.interceptor.CheckIsLivingInterceptor;
import com.netease.ccrlsdk.live.interceptor.CheckLiveInfoInterceptor;
import com.netease.ccrlsdk.live.interceptor.CheckMediaProjectionInterceptor;
import com.netease.ccrlsdk.live.interceptor.CheckMediaProjectionTipInterceptor;
import com.netease.ccrlsdk.live.interceptor.CheckMicPermissionInterceptor;
import com.netease.ccrlsdk.live.interceptor.CheckMicPermissionTipInterceptor;
import com.netease.ccrlsdk.live.interceptor.CheckNetworkInterceptor;
import com.netease.ccrlsdk.live.interceptor.CheckPermissionInterceptor;
import com.netease.ccrlsdk.live.interceptor.CheckRealNameInterceptor;
import com.netease.ccrlsdk.live.interceptor.CheckTcpAndLoginInterceptor;
import com.netease.ccrlsdk.live.interceptor.CheckValidateTitleInterceptor;
import com.netease.ccrlsdk.live.interceptor.EnterRoomInterceptor;
import com.netease.ccrlsdk.live.interceptor.FastDefaultRoomInfoInterceptor;
import com.netease.ccrlsdk.live.interceptor.FastMicQueueInterceptor;
import com.netease.ccrlsdk.live.interceptor.FetchDefaultRoomInfoInterceptor;
import com.netease.ccrlsdk.live.interceptor.OpenLiveInterceptor;
import com.netease.ccrlsdk.live.interceptor.OpenLiveInterceptorChain.OpenLiveChainListener;
import com.netease.ccrlsdk.live.interceptor.RealStartLiveInterceptor;
import com.netease.ccrlsdk.live.interceptor.RealStartVoiceLiveInterceptor;
import com.netease.ccrlsdk.live.interceptor.ReqStartVoiceLiveInterceptor;
import com.netease.ccrlsdk.live.interceptor.RestartLiveInterceptor;
import com.netease.ccrlsdk.live.interceptor.StartServiceInterceptor;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 这是开播的拦截器链，串起需要开播需要走的流程，比如：检测网络->检测etcp连接->检测登录->请求开播->启动服务->....
 */
public final class OpenLiveInterceptorChain {
    private static final String TAG = "OpenLiveInterceptorChain";

    /**
     * One list is reused by all three entry points. Each call empties it through
     * resetInterceptorList before adding the new steps, so only the latest run's interceptors are
     * kept in it.
     */
    private List<OpenLiveInterceptor> interceptors = new ArrayList<>();

    /**
     * Static, so it is shared by every instance of this class. Each entry point sets it back to 0
     * before it builds a new chain.
     */
    public static int interceptorIndex;

    /**
     * 开播入口
     *
     * @param gameType        游戏分类
     * @param gameName        游戏名称
     * @param liveQuality     清晰度
     * @param openLiveListener 拦截器中事件回调，用于主主界面UI反馈
     */
    @SuppressWarnings("WeakerAccess")
    public synchronized void startLive(Object context, String gameType, String gameName, LiveInfoManager.LiveQuality liveQuality, @Nullable OpenLiveChainListener openLiveListener) {
        // Reports the button press to the SDK callback before any check runs. The report is sent
        // even when the config parsing or a later interceptor fails.
        CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain().addCallbackLabel().put("func", "beginLiveButtonPressEvent").build());

        interceptorIndex = 0;
        // 配置中列出的游戏分类按配置决定是否强制使用系统声音
        try {
            CLog.i(TAG, "start dealWithConfigJson: " + gameType);
            // Only a gameType listed in the config's gameType_v2 array changes useMicAudio.
            // Any JSON error is logged and the start continues.
            if (!StringUtil.isEmpty(gameType)) {
                String configJson = JsonTableConfig.getValue("android_ccrecordlivesdk_config_json");
                if (!StringUtil.isEmpty(configJson)) {
                    CLog.i(TAG, "dealWithConfigJson: " + configJson);
                    JSONObject config = new JSONObject(configJson);
                    JSONArray gameTypes = config.optJSONArray("gameType_v2");
                    if (gameTypes != null && gameTypes.length() != 0) {
                        boolean matched = false;
                        for (int i = 0; i < gameTypes.length(); i++) {
                            // Entries that are not strings are skipped. For example, with
                            // gameType_v2 ["a", 5] and gameType "5", nothing matches, because 5 is
                            // a JSON number.
                            if (gameTypes.get(i) instanceof String && TextUtils.equals(gameType, (String) gameTypes.get(i))) {
                                matched = true;
                                break;
                            }
                        }
                        if (matched) {
                            // If forceSysAudio is absent, the default false makes useMicAudio
                            // true. If forceSysAudio is true, useMicAudio becomes false. When no
                            // entry matches, useMicAudio keeps whatever value an earlier call
                            // left.
                            boolean forceSysAudio = config.optBoolean("forceSysAudio", false);
                            LiveInfoManager.getInstance().useMicAudio = !forceSysAudio;
                        }
                    }
                }
            }
        } catch (Exception e) {
            CLog.e("dealWithConfigJson", e);
        }
        // These values are written before the chain is built so each interceptor reads this run's
        // choices. muted false marks a screen live, and startLiveResume later reads muted to
        // decide whether to add the voice request step.
        LiveInfoManager.getInstance().gameType = gameType;
        LiveInfoManager.getInstance().gameName = gameName;
        LiveInfoManager.getInstance().quality = liveQuality;
        LiveInfoManager.getInstance().muted = false;

        // Must run before the list is refilled, so the previous run's interceptors get cancel()
        // before they are dropped.
        resetInterceptorList();

        // Eighteen steps in this order. The network and login checks come first and
        // RealStartLiveInterceptor comes last.
        interceptors.add(new CheckNetworkInterceptor());
        interceptors.add(new CheckTcpAndLoginInterceptor());
        interceptors.add(new CheckRealNameInterceptor());
        interceptors.add(new CheckAndroidVersionInterceptor());
        interceptors.add(new CheckLiveInfoInterceptor());
        interceptors.add(new CheckPermissionInterceptor());
        interceptors.add(new CheckMicPermissionTipInterceptor());
        interceptors.add(new CheckMicPermissionInterceptor());
        interceptors.add(new CheckValidateTitleInterceptor());
        interceptors.add(new FastDefaultRoomInfoInterceptor());
        // liveType 1 is used for this screen path; startVoiceLive sets 2 on its own instance.
        StartServiceInterceptor startServiceInterceptor = new StartServiceInterceptor();
        startServiceInterceptor.liveType = 1;
        interceptors.add(startServiceInterceptor);
        // CheckIsLivingInterceptor and CheckChannelModeInterceptor read roomId and channelId from
        // LiveInfoManager. In all three lists they sit after EnterRoomInterceptor.
        interceptors.add(new EnterRoomInterceptor());
        interceptors.add(new CheckIsLivingInterceptor());
        interceptors.add(new CheckChannelModeInterceptor());
        interceptors.add(new FastMicQueueInterceptor());
        // Confirm in this tip dialog proceeds to the next step, which here is the capture request.
        // Keep the two adjacent so the prompt directly precedes the system capture screen.
        interceptors.add(new CheckMediaProjectionTipInterceptor());
        // Only this step takes the context. It must be an android.app.Activity or
        // android.app.Fragment, otherwise the capture request fails at once.
        interceptors.add(new CheckMediaProjectionInterceptor(context));
        interceptors.add(new RealStartLiveInterceptor());

        CLog.i(TAG, "click startLive" + "-->title:" + LiveInfoManager.getLiveTitle() + " gameType:" + gameType + " quality:" +
                liveQuality + " interceptorList.size:" + interceptors.size());
        // Logs the account. The nickname falls back to 未登录 when userDetail is null.
        CLog.i(TAG, "userinfo" + "-->uid:" + UserInfoController.getInstance().uid + " ccid:" + UserInfoController.getInstance().ccid + " nickName:"
                + (UserInfoController.getInstance().userDetail != null ? UserInfoController.getInstance().userDetail.nickname : "未登录"));

        // Written fully qualified because this class has the same simple name.
        com.netease.ccrlsdk.live.interceptor.OpenLiveInterceptorChain chain = new com.netease.ccrlsdk.live.interceptor.OpenLiveInterceptorChain(interceptors);
        // The listener's proceed() is called once here, before any interceptor has run.
        if (openLiveListener != null) {
            openLiveListener.proceed();
        }
        // The listener is attached before proceed(), so events from the first interceptor reach it.
        chain.listener = openLiveListener;
        chain.proceed();
    }

    /**
     * 暂停恢复直播
     */
    public final void startLiveResume(OpenLiveChainListener openLiveListener) {
        // Resumes without the account, permission, room-info and service steps: it rechecks
        // network and login, reenters the room and restarts the stream. It writes no game values,
        // so it reuses whatever the last start left in LiveInfoManager.
        interceptorIndex = 0;
        resetInterceptorList();

        interceptors.add(new CheckNetworkInterceptor());
        interceptors.add(new CheckTcpAndLoginInterceptor());
        interceptors.add(new EnterRoomInterceptor());
        interceptors.add(new CheckIsLivingInterceptor());
        interceptors.add(new CheckChannelModeInterceptor());
        interceptors.add(new FastMicQueueInterceptor());
        // muted is set true by startVoiceLive and false by startLive. A resumed voice live
        // therefore requests voice live again before RestartLiveInterceptor, giving eight steps
        // instead of seven.
        if (LiveInfoManager.getInstance().muted) {
            interceptors.add(new ReqStartVoiceLiveInterceptor());
        }
        interceptors.add(new RestartLiveInterceptor());

        com.netease.ccrlsdk.live.interceptor.OpenLiveInterceptorChain chain = new com.netease.ccrlsdk.live.interceptor.OpenLiveInterceptorChain(interceptors);
        // Callers must pass a non-null listener, because proceed() is called on it here without a
        // null check.
        openLiveListener.proceed();
        chain.listener = openLiveListener;
        chain.proceed();
    }

    /**
     * 开的连麦模式，没有视频流，自动增加连麦麦序，主持人权限
     *
     * @param gameType        游戏分类
     * @param gameName        游戏名称
     * @param mainTag         主标签
     * @param subTag          副标签
     * @param coverUrl        封面地址
     * @param openLiveListener 拦截器中事件回调，用于主主界面UI反馈
     */
    @SuppressWarnings("WeakerAccess")
    public synchronized void startVoiceLive(String gameType, String gameName, String mainTag, String subTag, String coverUrl, @Nullable OpenLiveChainListener openLiveListener) {
        CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain().addCallbackLabel().put("func", "beginLiveButtonPressEvent").build());
        // Besides the game values, this stores the tags and cover and sets muted true, which a
        // later startLiveResume reads.
        interceptorIndex = 0;
        LiveInfoManager.getInstance().gameType = gameType;
        LiveInfoManager.getInstance().gameName = gameName;
        LiveInfoManager.getInstance().mainTag = mainTag;
        LiveInfoManager.getInstance().subTag = subTag;
        LiveInfoManager.getInstance().muted = true;
        LiveInfoManager.getInstance().cover = coverUrl;

        resetInterceptorList();

        // Sixteen steps. Compared with startLive, this list adds CheckIsAdultInterceptor and uses
        // FetchDefaultRoomInfoInterceptor. It has no SDK level, write-settings permission or
        // screen capture steps, so it needs no context and reads no audio config.
        interceptors.add(new CheckNetworkInterceptor());
        interceptors.add(new CheckTcpAndLoginInterceptor());
        interceptors.add(new CheckRealNameInterceptor());
        interceptors.add(new CheckIsAdultInterceptor());
        interceptors.add(new CheckLiveInfoInterceptor());
        interceptors.add(new CheckMicPermissionTipInterceptor());
        interceptors.add(new CheckMicPermissionInterceptor());
        interceptors.add(new CheckValidateTitleInterceptor());
        interceptors.add(new FetchDefaultRoomInfoInterceptor());
        StartServiceInterceptor startServiceInterceptor = new StartServiceInterceptor();
        // liveType 2 is used for this voice path; startLive sets 1.
        startServiceInterceptor.liveType = 2;
        interceptors.add(startServiceInterceptor);
        interceptors.add(new EnterRoomInterceptor());
        interceptors.add(new CheckIsLivingInterceptor());
        interceptors.add(new CheckChannelModeInterceptor());
        interceptors.add(new FastMicQueueInterceptor());
        // These two steps end the voice chain. startLiveResume reuses ReqStartVoiceLiveInterceptor
        // for muted lives.
        interceptors.add(new ReqStartVoiceLiveInterceptor());
        interceptors.add(new RealStartVoiceLiveInterceptor());

        CLog.i(TAG, "click startVoiceLive" + "-->title:" + LiveInfoManager.getLiveTitle() + " gameType:" + gameType + " interceptorList.size:" + interceptors.size());
        CLog.i(TAG, "userinfo" + "-->uid:" + UserInfoController.getInstance().uid + " ccid:" + UserInfoController.getInstance().ccid + " nickName:"
                + (UserInfoController.getInstance().userDetail != null ? UserInfoController.getInstance().userDetail.nickname : "未登录"));

        com.netease.ccrlsdk.live.interceptor.OpenLiveInterceptorChain chain = new com.netease.ccrlsdk.live.interceptor.OpenLiveInterceptorChain(interceptors);
        if (openLiveListener != null) {
            openLiveListener.proceed();
        }
        chain.listener = openLiveListener;
        chain.proceed();
    }

    /**
     * 重置拦截器链
     */
    private void resetInterceptorList() {
        // Calls cancel() on each old interceptor before clearing. For example,
        // CheckChannelModeInterceptor cancels its tagged request, and
        // CheckMediaProjectionInterceptor clears its static requested flag. An empty list is left
        // as it is.
        CLog.i(TAG, "resetInterceptorList");
        if (interceptors != null && interceptors.size() > 0) {
            for (OpenLiveInterceptor interceptor : interceptors) {
                interceptor.cancel();
            }
            interceptors.clear();
        }
    }
}
