/*
 * Keeps the viewer-count label and the streamer's follower count up to date from server pushes.
 * onEnterRoom subscribes tcpHandler to two broadcasts. A successful room-user refresh stores the
 * score in channelScore and posts message 17, so the main-looper handler writes the formatted
 * count to the label. A fans broadcast about the current user passes its follower_num to
 * LiveInfoManager. onViewCreated shows any score that arrived before the view existed, and onExit
 * cancels both subscriptions and drops pending label updates.
 */
package com.netease.ccrlsdk.live.roomcontrollers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.controller.uinfo.UserInfoController;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.roomcontrollers.base.RoomControllerGroup;

import java.math.BigDecimal;
import java.math.RoundingMode;

// 观众人数
public final class RoomViewerNumController extends RoomControllerGroup {

    TextView viewerNumView;//观众人数
    /**
     * Set by the room-user broadcast and read when message 17 runs or the view is created; it
     * stays null until the first successful refresh.
     */
    String channelScore;//最新观众数
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 17:
                    if (viewerNumView != null) {
                        viewerNumView.setText(formatViewerCount(channelScore));
                    }
                    break;
            }
        }
    };
    TcpResponseHandler tcpHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String tag, short sid, short cid, JsonData data) {
            switch (tag) {
                case "TAG_REFRESH_ROOM_USER": {
                    Log.i("RoomViewerController", "刷新观众人数 = " + data.toString(), false);
                    int result = data.mJsonData.optInt("result");
                    if (result == 0) {
                        channelScore = data.mJsonData.optString("score");
                        Log.i("RoomViewerController", "living room manager TAG_REFRESH_ROOM_USER channelScore = " + channelScore, false);
                        // The label is updated through the handler, so the view is touched only on
                        // the main looper.
                        Message.obtain(handler, 17).sendToTarget();
                    }
                    break;
                }
                case "TAG_FETCH_USER_FANS_OR_BC": {
                    Log.i("RoomViewerController", "刷新粉丝人数 = " + data.toString(), false);
                    // Sid 6144 matches the subscription in onEnterRoom, and -24574 gets the same
                    // handling: result 0 and a uid equal to the current user's.
                    if (sid == 6144) {
                        int result = data.mJsonData.optInt("result");
                        if (result == 0) {
                            String uid = data.mJsonData.optString("uid");
                            // Broadcasts about other users are ignored, so only the logged-in
                            // user's follower count is stored.
                            if (uid.equals(UserInfoController.getInstance().uid)) {
                                String followerNum = data.mJsonData.optString("follower_num");
                                // follower_num goes to setFollowerNum, and a value that does not
                                // parse becomes 0.
                                LiveInfoManager.getInstance().setFollowerNum(StringUtil.parseIntOrZero(followerNum));
                            }
                        }
                    } else if (sid == -24574) {
                        int result = data.mJsonData.optInt("result");
                        if (result == 0) {
                            String uid = data.mJsonData.optString("uid");
                            if (uid.equals(UserInfoController.getInstance().uid)) {
                                String followerNum = data.mJsonData.optString("follower_num");
                                LiveInfoManager.getInstance().setFollowerNum(StringUtil.parseIntOrZero(followerNum));
                            }
                        }
                    }
                    break;
                }
            }

        }
    };

    @Override
    public void onEnterRoom() {
        super.onEnterRoom();
        // Both subscriptions use sid 6144 (cids 10 and 59) and go to the same tcpHandler, which
        // tells them apart by tag.
        TcpHelper.getInstance().recvBroadcast(
                "TAG_REFRESH_ROOM_USER", (short) 6144, (short) 10, true, tcpHandler);
        TcpHelper.getInstance().recvBroadcast(
                "TAG_FETCH_USER_FANS_OR_BC", (short) 6144, (short) 59, true, tcpHandler);
    }

    @Override
    public void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        viewerNumView = (TextView) rootView.findViewById(R.id.tv_viewer_num);
        // Covers a refresh that arrived before the view was created, when message 17 had no label
        // to update.
        if (channelScore != null) {
            viewerNumView.setText(formatViewerCount(channelScore));
        }
    }

    @Override
    public void onExit(Intent intent, boolean isKickOff) {
        super.onExit(intent, isKickOff);
        TcpHelper.getInstance().cancel("TAG_REFRESH_ROOM_USER");
        TcpHelper.getInstance().cancel("TAG_FETCH_USER_FANS_OR_BC");
        handler.removeCallbacksAndMessages(null);

    }

    public static String formatViewerCount(String score) {
        // The score is parsed as a float, so decimal strings such as "123.0" are also accepted.
        float value = Float.valueOf(score);
        // Values above 9999 become tens of thousands with one decimal, rounded half up, plus a w
        // suffix: 12345 gives 1.2w, 10000 gives 1.0w and 99999 gives 10.0w. Smaller values are
        // truncated to an integer, so 42.7 gives 42.
        return value > 9999 ? String.format("%1$sw", new BigDecimal(value / 10000f).setScale(1, RoundingMode.HALF_UP)) : String.valueOf((int) value);
    }

}
