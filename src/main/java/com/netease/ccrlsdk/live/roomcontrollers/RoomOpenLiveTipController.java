/*
 * Shows the start-of-live tip. On view creation it binds the tip views once, fills the message
 * with the room id, and reveals the tip panel 800 ms later through a main-looper handler. The copy
 * button, the share button and a RoomShareEvent of type 1 from the event bus each copy a share
 * text to the clipboard and toast the outcome. That text is built from a web link made from the
 * user's CC id. onExit drops the pending reveal and unregisters from the event bus that
 * onViewCreated registered with, and buildOpenLiveMessage separately produces a type 16 chat
 * message with the same success text.
 */
package com.netease.ccrlsdk.live.roomcontrollers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.constants.api.UrlUtils;
import com.netease.cc.controller.uinfo.UserInfoController;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.model.RoomShareEvent;
import com.netease.ccrlsdk.live.roomcontrollers.base.RoomControllerGroup;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.ChatMessage;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.base.ChatMessageBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//开播提示页
public final class RoomOpenLiveTipController extends RoomControllerGroup implements View.OnClickListener {

    public View firstMsgView;
    View copyButton;
    private View shareButton;
    private TextView openLiveMsgView;
    public Rect visibleRect;
    public boolean tipEnabled = true;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        // Guarded so a repeated onViewCreated does not rebind the views or post another reveal;
        // the event-bus registration below still runs each time.
        if (firstMsgView == null) {
            firstMsgView = rootView.findViewById(R.id.rl_first_msg);
            openLiveMsgView = (TextView) rootView.findViewById(R.id.tv_openlive_msg);
            copyButton = rootView.findViewById(R.id.btn_copy);
            shareButton = rootView.findViewById(R.id.btn_toolbar_share);
            openLiveMsgView.setText(AppResHelper.getString(R.string.ccrlsdk_tip_open_live_success_msg, LiveInfoManager.getInstance().roomId));
            copyButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            // This pending reveal is removed in onExit by removeCallbacksAndMessages(null), so it
            // cannot run after exit.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    firstMsgView.setVisibility(View.VISIBLE);
                }
            }, 800L);
        }
        EventBusHelper.register(this);
    }

    @Override
    public void onExit(Intent intent, boolean isKickOff) {
        super.onExit(intent, isKickOff);
        handler.removeCallbacksAndMessages(null);
        EventBusHelper.unregister(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Copy and share behave the same: both only put the link text on the clipboard.
        if (id == R.id.btn_copy || id == R.id.btn_toolbar_share) {
            copyOpenLiveMsg();
        }
    }

    private static void copyOpenLiveMsg() {
        String url = buildShareLink();
        // When the built URL is not valid, nothing is copied and no toast is shown.
        if (StringUtil.isValid(url)) {
            copyToClipboard(AppResHelper.getString(R.string.ccrlsdk_text_copy_open_live_msg, url));
        }
    }

    //生成个人主页的链接
    private static String buildShareLink() {
        // The link is the user's CC id wrapped in slashes, a path that UrlUtils.toWebUrl turns
        // into a full web URL.
        return UrlUtils.toWebUrl("/" + UserConfig.getUserCCID() + "/");
    }

    //拷贝消息到剪切板
    private static void copyToClipboard(String content) {
        ClipboardManager manager = (ClipboardManager) AppContextHolder.getApplication().
                getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            // The clip's label is empty; only the text matters to the user who pastes it.
            manager.setPrimaryClip(ClipData.newPlainText("", String.valueOf(content)));
            ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_tip_copy_open_live_msg_success, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_tip_copy_failure, Toast.LENGTH_SHORT);
        }
    }

    //构造弹幕消息
    public static ChatMessage buildOpenLiveMessage() {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.type = 16;
        chatMessage.body = new ChatMessageBody();
        // Uses the same success text and room id as the on-screen tip.
        chatMessage.body.text = AppResHelper.getString(R.string.ccrlsdk_tip_open_live_success_msg, LiveInfoManager.getInstance().roomId);
        return chatMessage;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RoomShareEvent event) {
        // Other event types are ignored here.
        if (event.type == 1) {
            copyOpenLiveMsg();
        }
    }
}
