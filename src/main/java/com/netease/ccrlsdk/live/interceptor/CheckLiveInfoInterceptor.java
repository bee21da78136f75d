/*
 * Validates the live info held by the LiveInfoManager singleton, then checks which screen is
 * showing. Each empty field fails the chain with the same text and flags true, true, and stops
 * there. When all fields are set, the chain proceeds only if the live setting page or the setting
 * dialog is showing. Otherwise it posts a Counter event on the default EventBus and calls neither
 * proceed nor fail.
 */
package com.netease.ccrlsdk.live.interceptor;

import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.counter.Counter;
import com.netease.ccrlsdk.live.LiveInfoManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Checks title, gameType and gameName in that order. The first empty one fails with the same
 * invalid-live text.
 */
public final class CheckLiveInfoInterceptor implements OpenLiveInterceptor {

    @Override
    public final void intercept(ChainCallback callback) {
        // 判断直播标题不为空
        if (StringUtil.isEmpty(LiveInfoManager.getInstance().getLiveTitle())) {
            CLog.i("OpenLiveInterceptorChain", "CheckPermissionInterceptor 没有标题");
            callback.fail(AppResHelper.getString(R.string.ccrlsdk_text_live_invalid), true, true);
            return;
        }

        // 判断游戏分类不为空
        if (StringUtil.isEmpty(LiveInfoManager.getInstance().gameType)) {
            CLog.i("OpenLiveInterceptorChain", "CheckPermissionInterceptor 没有游戏分类");
            callback.fail(AppResHelper.getString(R.string.ccrlsdk_text_live_invalid), true, true);
            return;
        }

        // 游戏名称不为空
        if (StringUtil.isEmpty(LiveInfoManager.getInstance().gameName)) {
            CLog.i("OpenLiveInterceptorChain", "CheckPermissionInterceptor 没有游戏名称");
            callback.fail(AppResHelper.getString(R.string.ccrlsdk_text_live_invalid), true, true);
            return;
        }

        // 还有Activity不在前台
        if (!(AppContextHolder.isLiveSettingPage() || AppContextHolder.isSettingDialogShowing())) {
            CLog.i("OpenLiveInterceptorChain", "非LiveSettingActivity或 VoiceLiveActivity，拦截");
            EventBus.getDefault().post(new Counter());
        } else {
            callback.proceed();
        }
    }

    @Override
    public final void cancel() {

    }
}
