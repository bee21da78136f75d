/*
 * Shows the upload speed and a network warning during a broadcast, reading both from the
 * OpenLiveController found under "roomcontrollers.RoomOpenLiveController". Once the view exists, a
 * main-looper handler runs two loops that reschedule themselves. Message 9 refreshes the speed
 * text every second, and message 16 checks the upload latency every 30 seconds to show or hide the
 * warning. onViewRemoved, onExit and onPrepare each stop both loops by clearing the handler queue.
 * Between onStart and onExit a local broadcast receiver forwards network-state codes, and
 * onCodeChanged answers a code with the no-speed text for -2 or a fresh speed update otherwise.
 */
package com.netease.ccrlsdk.live.roomcontrollers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.network.NetWorkUtil;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.model.RecordLiveParam;
import com.netease.ccrlsdk.live.roomcontrollers.base.RoomControllerGroup;
import com.netease.ccrlsdk.live.roomcontrollers.voice.OpenLiveController;

//上行网速和客户端与流媒体服务器的时延
public final class RoomUploadSpeedController extends RoomControllerGroup {

    private TextView netSpeedView;
    TextView liveTipView;
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {

        private static final int TIMER_DELAY_NET_SPEED = 1000;
        private static final int TIMER_TICK_LATENCY = 30000;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 9:
                    updateNetSpeedText();
                    // Each tick queues the next one, so this loop ends only when the handler queue
                    // is cleared.
                    sendEmptyMessageDelayed(9,TIMER_DELAY_NET_SPEED);

                    break;
                case 16:
                    if (liveTipView != null) {
                        int latency = 0;
                        OpenLiveController openLiveController = (OpenLiveController) findGroupController("roomcontrollers.RoomOpenLiveController");
                        if (openLiveController != null && openLiveController.engine != null) {
                            latency = openLiveController.engine.getUploadLatency();

                        }
                        // The warning needs latency above 200, a non-negative speed and an
                        // available network; with no OpenLiveController or engine the latency
                        // stays 0, so the warning is not shown.
                        if (latency > 200 && getUploadSpeed() >= 0
                                && NetWorkUtil.isNetworkAvailable(AppContextHolder.getApplication()) && liveTipView != null) {
                            liveTipView.setVisibility(View.VISIBLE);
                            liveTipView.setText(AppResHelper.getString(R.string.ccrlsdk_text_live_network_exception));
                        } else {
                            // The tip is hidden only while it shows this exact warning text, so
                            // another message placed in the same view stays visible.
                            if (liveTipView.getVisibility() == View.VISIBLE && liveTipView.getText() != null && TextUtils.equals(liveTipView.getText().toString(), AppResHelper.getString(R.string.ccrlsdk_text_live_network_exception))) {
                                liveTipView.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Rescheduled even when liveTipView is null, so the 30-second check keeps
                    // running.
                    sendEmptyMessageDelayed(16, TIMER_TICK_LATENCY);
                    break;
            }
        }

    };

    @Override
    public void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        netSpeedView = (TextView) rootView.findViewById(R.id.tv_net_speed);
        liveTipView = (TextView) rootView.findViewById(R.id.tv_live_tip);
        // Both loops start together, and their first runs happen on the next pass of the main
        // looper.
        messageHandler.sendEmptyMessage(9);
        messageHandler.sendEmptyMessage(16);
    }

    @Override
    public void onViewRemoved(View rootView) {
        super.onViewRemoved(rootView);
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart(Intent intent, RecordLiveParam param) {
        super.onStart(intent, param);
        // Paired with the unregister in onExit. Each state change is passed on as a code to
        // manager.dispatchCode.
        LocalBroadcastManager.getInstance(AppContextHolder.getApplication()).registerReceiver(networkReceiver,
                new IntentFilter("com.netease.cc.network.state.change")
        );
    }

    @Override
    public void onExit(final Intent intent, boolean isKickOff) {
        super.onExit(intent, isKickOff);
        messageHandler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(AppContextHolder.getApplication()).
                unregisterReceiver(networkReceiver);
    }

    void updateNetSpeedText() {
        OpenLiveController openLiveController = (OpenLiveController) findGroupController("roomcontrollers.RoomOpenLiveController");

        // While the live is paused, the speed is hidden rather than shown as zero.
        if (openLiveController != null && openLiveController.livePaused) {
            netSpeedView.setVisibility(View.GONE);
        } else {
            int netSpeed = getUploadSpeed();
            if (netSpeedView != null) {
                netSpeedView.setVisibility(View.VISIBLE);
                // Values from 1024 to just under 1048576 show as KB with one decimal (1536 gives
                // 1.5KB/s), 1 to 1023 show as bytes (512 gives 512B/s), 0 or less shows 0KB/s, or
                // the no-speed text when the network is down, and larger values show as MB
                // (2097152 gives 2.0MB/s).
                if (netSpeed >= 1 * 1024 && netSpeed < 1 * 1024 * 1024) {
                    netSpeedView.setText(String.format("%.1fKB/s", netSpeed / 1024f));
                } else if (netSpeed < 1 * 1024) {
                    if (netSpeed > 0) {
                        netSpeedView.setText(String.format("%dB/s", netSpeed));
                    } else {
                        netSpeedView.setText("0KB/s");
                        if (!NetWorkUtil.isNetworkAvailable(AppContextHolder.getApplication())) {
                            netSpeedView.setText(AppResHelper.getString(R.string.ccrlsdk_tip_live_not_upload_speed));
                        }
                    }
                } else {
                    netSpeedView.setText(String.format("%.1fMB/s", netSpeed / (1024f * 1024f)));
                }
            }
        }
    }

    @Override
    public void onCodeChanged(int code) {
        super.onCodeChanged(code);
        // Code -2 shows the no-speed text at once instead of formatting a speed; any other code
        // refreshes the speed immediately.
        if (code == -2 && netSpeedView != null) {
            netSpeedView.setText(AppResHelper.getString(R.string.ccrlsdk_tip_live_not_upload_speed));
        } else {
            updateNetSpeedText();
        }
    }

    @Override
    public final void onPrepare() {
        super.onPrepare();
        // Stops both loops; they start again only when onViewCreated queues messages 9 and 16.
        messageHandler.removeCallbacksAndMessages(null);
    }

    int getUploadSpeed() {
        OpenLiveController openLiveController = (OpenLiveController) findGroupController("roomcontrollers.RoomOpenLiveController");
        // Stays 0 when the open-live controller is absent, which the formatter shows as 0KB/s or
        // the no-speed text.
        int uploadSpeed = 0;
        if (openLiveController != null) {
            uploadSpeed = openLiveController.getUploadSpeed();
        }
        return uploadSpeed;
    }

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.netease.cc.network.state.change".equals(intent.getAction())) {
                // A broadcast without the networkstate extra is treated as state 1.
                int type = intent.getIntExtra("networkstate", 1);
                receiveNetworkChange(type);
            }
        }
    };

    private void receiveNetworkChange(int type) {
        CLog.d("RoomNetworkController", "receiveNetworkChange type = " + type);
        manager.dispatchCode(type);
    }
}
