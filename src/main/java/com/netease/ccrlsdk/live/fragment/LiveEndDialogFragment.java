/*
 * Summarises a finished live stream. The dialog shows the duration and follower gain from
 * LiveInfoManager and fills the received-ticket count from a server query keyed by user id and
 * live time. It registers as a LiveInfoManager duration listener, so later duration updates redraw
 * the time and query again, and it unregisters in onDestroy. The return button and a close request
 * both open the settings dialog for the current game and then dismiss.
 */
package com.netease.ccrlsdk.live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.common.api.ApiRequests;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.ui.DialogUtils;
import com.netease.cc.common.ui.UiTools;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.utils.SdkLogoutUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;

/**
 * 直播间关闭时候的样式
 */
public class LiveEndDialogFragment extends BaseSDKDialogFragment implements LiveInfoManager.TimeListener {

    private TextView durationView;
    private TextView receivedTicketView;

    public static void show() {
        if (AppContextHolder.getTopActivity() != null) {
            LiveEndDialogFragment liveEndFragment = new LiveEndDialogFragment();
            DialogUtils.showDialogFragment(AppContextHolder.getTopActivity(),
                    AppContextHolder.getTopActivity().getFragmentManager(), liveEndFragment);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText("直播结束");
        UiTools.setViewVisibility(headerView, View.GONE);
        durationView = (TextView) findView(R.id.tv_live_duration);
        durationView.setText(LiveInfoManager.getInstance().getFormattedDuration());
        receivedTicketView = (TextView) findView(R.id.tv_receive_cticket);
        TextView fansNumView = (TextView) findView(R.id.tv_fans_num);
        fansNumView.setText(LiveInfoManager.getInstance().getFollowerGainText());
        findView(R.id.ccrlsdk_btn_topback).setVisibility(View.GONE);
        findView(R.id.btn_back_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMain();
            }
        });
        LiveInfoManager.getInstance().addListener(this);
        requestLiveInfo();
    }

    private void backToMain() {
        SdkLogoutUtils.showSettingDialog(LiveInfoManager.getInstance().gameType, LiveInfoManager.getInstance().gameName);
        dismissAllowingStateLoss();
    }

    /**
     * 请求接口，获取本场直播的 journal 数值
     */
    private void requestLiveInfo() {
        // Nothing is requested until some live time has been recorded; the long total is narrowed
        // to int for the API call.
        if (LiveInfoManager.getInstance().getTotalSeconds() <= 0) {
            return;
        }
        int liveSeconds = Long.valueOf(LiveInfoManager.getInstance().getTotalSeconds()).intValue();
        ApiRequests.queryByUidAndLiveTime(UserConfig.getUserIntUID(), liveSeconds, new BaseHttpCallback() {


            @Override
            public void onSuccess(Object o, int id) {
                JSONObject data = (JSONObject) o;
                if (data != null) {
                    CLog.i("LiveEndDialogFragment", "requestLiveInfo-->" + data);
                    JSONObject jData = data.optJSONObject("data");
                    if (jData != null) {
                        // A missing journal field reads as 0 and is shown as 0.
                        int journal = jData.optInt("journal");
                        receivedTicketView.setText(formatCount(String.valueOf(journal)));
                    }
                }
            }

            @Override
            public void onFailure(Exception e, int id) {
                CLog.e("LiveEndDialogFragment", e);
            }
        });
    }

    @Override
    public void onDurationChanged(long duration) {
        // Updates arriving before the view is built are ignored; after that, each one redraws the
        // duration and issues a new ticket query.
        if (durationView != null) {
            durationView.setText(LiveInfoManager.getInstance().formatDuration(duration));
            requestLiveInfo();
        }
    }

    @Override
    public void onDestroy() {
        LiveInfoManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Values above 9999 are shown in units of ten thousand with one decimal rounded half up and a
     * w suffix; others are shown as a truncated whole number. For example, 15000 gives 1.5w, 12345
     * gives 1.2w and 9999 gives 9999. A non-numeric count makes Float.valueOf throw
     * NumberFormatException.
     */
    public static String formatCount(String count) {
        float tickets = Float.valueOf(count);
        if (tickets > 9999) {
            BigDecimal b = new BigDecimal(tickets / 10000.0f);
            return String.format("%1$sw", b.setScale(1, RoundingMode.HALF_UP));
        } else {
            return String.valueOf((int) tickets);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ccrlsdk_activity_live_end;
    }

    @Override
    public void onCloseRequested() {
        backToMain();
    }
}
