/*
 * Turns live-room chat, gift and game broadcasts received over TCP into ChatMessage objects and
 * shows them in a list adapter and a one-line text switcher, always on the main thread. onReset
 * builds a fresh adapter seeded with an open-live tip and subscribes five broadcast tags to one
 * shared response handler; onExit cancels those tags and clears queued UI work. Each parser builds
 * messages and calls addMessage, which posts what=1 to uiHandler; that case appends to the adapter
 * and, depending on the floating window's flags, scrolls the list or stores pendingItem and
 * schedules what=2 to push it into the switcher. onViewCreated binds the list to the adapter held
 * at that moment, so a later onReset swaps the field without rebinding the list.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.ui.UiTools;
import com.netease.cc.gift.model.GiftMessageModel;
import com.netease.cc.gift.model.GiftModel;
import com.netease.cc.onlinedata.GiftConfigHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.roomcontrollers.RoomOpenLiveTipController;
import com.netease.ccrlsdk.live.roomcontrollers.base.DisposableRoomController;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.FloatWinManager;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget.LivingToolSingleChatTextSwitcher;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget.LivingToolSingleChatTextView;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.adapter.ChannelMessageAdapter;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.ChatMessage;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.ChannelMessageUtils;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.ChatLiveGameIconInterpreter;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RoomChatController extends DisposableRoomController {

    /**
     * Created and seeded in onReset; while it is still null, every what=1 message is dropped.
     */
    public ChannelMessageAdapter adapter;

    /**
     * Looked up once in onViewCreated; its animating flag decides whether a new message may
     * schedule a refresh at once.
     */
    LivingToolSingleChatTextSwitcher switcher;

    ListView messageList;

    private ArrayList<Object> pendingMessages = new ArrayList<>();
    /**
     * Newest message waiting for the switcher; set by what=1 and by onVisibilityChanged when
     * hidden, read by what=2.
     */
    ChatMessage pendingItem = null;
    /**
     * Compared by reference in what=2 so the same object is never pushed to the switcher twice in
     * a row.
     */
    ChatMessage lastShownItem = null;
    private BlockingQueue<Long> pendingIds = new LinkedBlockingQueue<>();

    /**
     * Bound to the main looper so adapter and view updates run on the UI thread whatever thread
     * delivers the TCP callback; what=1 carries a new ChatMessage, what=2 shows pendingItem.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (adapter != null) {
                        ChatMessage message = (ChatMessage) msg.obj;
                        Log.d("TAG_ROOM_MSG", "refreshMsgAdapter  messageAdapter.refresh(message);", false);
                        addPublicMessage(message);
                        // With no small window, the message only lands in the adapter.
                        if (FloatWinManager.smallView != null) {
                            if (FloatWinManager.smallView.chatListEnabled) {
                                // List mode scrolls to the last row, e.g. 5 rows gives selection
                                // 4.
                                messageList.setSelection(adapter.getCount() - 1);
                            } else {
                                if (FloatWinManager.smallView.chatEnabled) {
                                    // During an animation no refresh is scheduled; the
                                    // marquee-complete listener later posts what=2, which picks up
                                    // whatever pendingItem is by then, so a burst shows only its
                                    // newest message.
                                    boolean isSwitcherIdle = !(switcher.animating);
                                    pendingItem = message;
                                    if (isSwitcherIdle) {
                                        scheduleRefresh(false);
                                    }
                                } else {
                                    // Chat display is off, but the latest message is still kept so
                                    // it can be shown later.
                                    pendingItem = message;
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    if (pendingItem != null && (
                            lastShownItem == null || lastShownItem != pendingItem
                            )) {
                        lastShownItem = pendingItem;
                        // Only scheduleRefresh(true) sends a non-null obj, so the immediate path
                        // uses setCurrentText while the delayed paths, sent as empty messages, use
                        // setText.
                        if (msg.obj != null) {
                            switcher.setCurrentText(lastShownItem);
                        } else {
                            switcher.setText(lastShownItem);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One handler serves all five subscriptions; each case also checks sid and cid, so a tag
     * arriving with other ids is ignored.
     */
    private TcpResponseHandler tcpResponseHandler = new TcpResponseHandler() {
        @Override
        public final void onResponse(String tag, short sid, short cid, JsonData jsonData) {
            CLog.d("TAG_ROOM_MSG", "mTcpRespHandler onResponse jsonData=" + jsonData);
            switch (tag) {
                case "TAG_CHAT_MSG_BC":
                    if (sid == 515 && cid == -32751) {
                        // The shield_all_danmu online flag suppresses plain chat and live-game
                        // chat, while both gift broadcasts still go through.
                        if (!OnlineAppConfig.getBooleanValue("shield_all_danmu", false)) {
                            RoomChatController.this.handleChatMessage(jsonData);
                            break;
                        }
                        break;
                    }
                    break;
                case "TAG_GIFT_MSG_MERGE_BC":
                    if (sid == -24377 && cid == 1) {
                        RoomChatController.this.handleGiftMsgMerge(jsonData);
                        break;
                    }
                    break;
                case "TAG_GIFT_MSG_BC":
                    if (sid == -24520 && cid == 4) {
                        RoomChatController.this.handleGiftMessage(jsonData);
                        break;
                    }
                    break;
                case "TAG_LIVE_GAME_MSG_BC":
                    if (sid == 535 && cid == -32767) {
                        if (!OnlineAppConfig.getBooleanValue("shield_all_danmu", false)) {
                            RoomChatController.this.handleLiveGameMsgMerge(jsonData);
                            break;
                        }
                    }
                    break;
                case "TAG_LIVE_GAME_GIFT_MSG_BC":
                    if (sid == 535 && cid == -32766) {
                        RoomChatController.this.handleLiveGameGiftMsg(jsonData);
                        break;
                    }
                    break;
                default:
                    // Any tag outside the five registered ones is only logged.
                    CLog.w("TAG_ROOM_MSG", "mTcpRespHandler un handle tag+ " + tag);
                    break;
            }

        }
    };

    @Override
    public final void onReset() {
        super.onReset();
        // A fresh adapter each reset drops earlier messages; its first row is the open-live tip.
        this.adapter = new ChannelMessageAdapter();
        this.adapter.addMessage(RoomOpenLiveTipController.buildOpenLiveMessage());
        // These sid and cid values must match the checks in onResponse, or the broadcasts would
        // reach the handler and be discarded.
        TcpHelper.getInstance()
                .recvBroadcast("TAG_CHAT_MSG_BC", (short) 515, (short) -32751, true, tcpResponseHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_GIFT_MSG_MERGE_BC", (short) -24377, (short) 1, true,
                tcpResponseHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_GIFT_MSG_BC", (short) -24520, (short) 4, true,
                tcpResponseHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_LIVE_GAME_MSG_BC", (short) 535, (short) -32767, true,
                tcpResponseHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_LIVE_GAME_GIFT_MSG_BC", (short) 535, (short) -32766, true,
                tcpResponseHandler);
    }

    @Override
    public final void onViewCreated(View view) {
        super.onViewCreated(view);
        // Guards against finding views and attaching the marquee listener more than once.
        if (switcher == null) {
            switcher = (LivingToolSingleChatTextSwitcher) view.findViewById(R.id.switcher_toolbar_single_chat);
            messageList = (ListView) view.findViewById(R.id.listview_toolbar_chat);
            // 初始化聊天内容列表
            messageList.setAdapter(adapter);
            switcher.setOnMarqueeCompleteListener(new LivingToolSingleChatTextView.MarqueeCompleteListener() {
                @Override
                public final void onMarqueeComplete() {
                    // When a marquee finishes, after 50 ms the newest pending message is shown.
                    uiHandler.sendEmptyMessageDelayed(2, 50);
                }
            });
        }
    }

    @Override
    public final void onExit(Intent resultIntent, boolean completed) {
        super.onExit(resultIntent, completed);
        // Cancels by the same tags registered in onReset.
        TcpHelper.getInstance().cancel("TAG_CHAT_MSG_BC");
        TcpHelper.getInstance().cancel("TAG_GIFT_MSG_MERGE_BC");
        TcpHelper.getInstance().cancel("TAG_GIFT_MSG_BC");
        TcpHelper.getInstance().cancel("TAG_LIVE_GAME_MSG_BC");
        TcpHelper.getInstance().cancel("TAG_LIVE_GAME_GIFT_MSG_BC");
        // A null token removes every queued callback and message, so no pending what=1 or what=2
        // touches the views after exit.
        uiHandler.removeCallbacksAndMessages(null);
    }

    private void addPublicMessage(ChatMessage chatMessage) {
        Log.i("TAG_ROOM_MSG", "addPublicMessage ==> " + chatMessage, false);
        // Every public message hides the open-live tip view and turns its tip off; repeat calls
        // just hide it again, and nothing happens when no controller is found under that key.
        RoomOpenLiveTipController tipController =
                (RoomOpenLiveTipController) findGroupController("roomcontrollers.RoomShareController");
        if (tipController != null) {
            UiTools.setViewVisibility(tipController.firstMsgView, View.GONE);
            tipController.tipEnabled = false;
        }
        this.adapter.addMessage(chatMessage);
    }

    /**
     * Safe to call from the TCP callback thread: the message is only queued, and the adapter
     * changes later on the main thread.
     */
    public final void addMessage(ChatMessage chatMessage) {
        Message.obtain(uiHandler, 1, chatMessage).sendToTarget();
    }

    /**
     * Removing queued what=2 first keeps at most one refresh pending; for example three
     * idle-switcher messages 200 ms apart each restart the 500 ms delay, so the switcher updates
     * once, 500 ms after the third.
     */
    final void scheduleRefresh(boolean immediate) {
        this.uiHandler.removeMessages(2);
        if (immediate) {
            Message.obtain(this.uiHandler, 2, Boolean.FALSE).sendToTarget();
            return;
        }
        this.uiHandler.sendEmptyMessageDelayed(2, 500);
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (adapter != null) {
            // Index of the last row, or -1 when the adapter is empty.
            int count = adapter.getCount() - 1;
            if (visible) {
                if (messageList.getSelectedItemPosition() != count) {
                    messageList.setSelection(count);
                }
            } else if (count >= 0) {
                ChatMessage item = (ChatMessage) messageList.getAdapter()
                        .getItem(count);
                if (item != null && item.type != 16) {
                    pendingItem = item;
                    scheduleRefresh(true);
                }
            }
        }
    }

    /**
     * Reads the "msg" array and builds one type-0 chat message per non-null entry; on a failed
     * result only the result code is logged.
     */
    private void handleChatMessage(JsonData jsonData) {
        String nick;
        if (jsonData.success()) {
            JSONArray msgArray = jsonData.mJsonData.optJSONArray("msg");
            if (msgArray != null) {
                for (int i = 0; i < msgArray.length(); i++) {
                    JSONObject jsonObject = msgArray.optJSONObject(i);
                    if (!(jsonObject == null || jsonObject == null)) {
                        // Entries use numeric string keys: "129" becomes the message text, "197"
                        // the sender, "4" the displayed content.
                        String fromNck = jsonObject.optString("129");
                        String fromUid = jsonObject.optString("197");
                        String disp = jsonObject.optString("4");
                        String font = jsonObject.optString("5");
                        // Each CRLF pair becomes a space so the line stays single; a lone newline
                        // is left as is.
                        disp = disp.replaceAll("\r\n", " ");
                        ChatMessage chatMsg = new ChatMessage();
                        chatMsg.sender = fromUid;
                        chatMsg.text = fromNck;
                        // Field "99" is parsed as JSON when present and fed to the badge helper;
                        // an unparsable value leaves owjo null and no badge is applied.
                        String owlobj = jsonObject.optString("99");
                        JSONObject owjo = null;
                        if (StringUtil.isValid(owlobj)) {
                            owjo = StringUtil.toJsonObject(owlobj);
                        }
                        if (owjo != null) {
                            nick = owjo.optString("anchor_nick");
                            ChannelMessageUtils.applyOwlBadge(owjo, chatMsg);
                        }
                        String nobleobj = jsonObject.optString("42");
                        if (StringUtil.isValid(nobleobj)) {
                            ChannelMessageUtils.applyPackEmojiBadge(StringUtil.toJsonObject(nobleobj),chatMsg);
                        }
                        String danmuconfig = jsonObject.optString("37");
                        String danmu = jsonObject.optString("38");
                        // A non-empty "37" wins over a set richSpanned, e.g. both present yields
                        // the custom-emoji placeholder rather than the official one.
                        if (StringUtil.isValid(danmuconfig)) {
                            disp = "[自定义表情]";
                        } else if (chatMsg.richSpanned != null) {
                            disp = "[官方表情]";
                        }
                        chatMsg.type = 0;
                        // The body is built from the message and the possibly replaced display
                        // text.
                        chatMsg.body = ChannelMessageUtils.buildGameChatMessage(chatMsg, disp);
                        addMessage(chatMsg);
                    }
                }
            }
            return;
        }
        CLog.w("TAG_ROOM_MSG", "handleChatMessage error result = " + jsonData.optResultCode());
    }

    /**
     * A merged broadcast carries a data.bc_list array; each entry is parsed as a gift and added in
     * array order.
     */
    private void handleGiftMsgMerge(JsonData jsonData) {
        if (jsonData.success()) {
            // add message
            JSONObject dataObj = jsonData.mJsonData.optJSONObject("data");
            JSONArray jsonArray = dataObj.optJSONArray("bc_list");


            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    //add message
                    JSONObject json = jsonArray.optJSONObject(i);
                    ChatMessage message = ChannelMessageUtils.parseGiftMessage(json);
                    addMessage(message);
                }
            }
        } else {
            CLog.w("TAG_ROOM_MSG", "handleGiftMsgMerge error result = " + jsonData.optResultCode());
        }
    }

    /**
     * Here the whole payload is one gift record, parsed and added as a single message.
     */
    private void handleGiftMessage(JsonData jsonData) {
        if (jsonData.success()) {
            //add message
            JSONObject json = jsonData.mJsonData;
            ChatMessage message = ChannelMessageUtils.parseGiftMessage(json);
            addMessage(message);
        } else {
            CLog.w("TAG_ROOM_MSG", "handleGiftMsgMerge error result = " + jsonData.optResultCode());
        }
    }

    /**
     * Reads "msgList"; only entries whose "7" field holds a non-empty JSON string become type-4
     * messages.
     */
    private void handleLiveGameMsgMerge(JsonData jsonData) {
        if (jsonData.success()) {
            JSONArray msgArray = jsonData.mJsonData.optJSONArray("msgList");
            if (msgArray != null && msgArray.length() != 0) {
                for (int i = 0; i < msgArray.length(); i++) {
                    JSONObject jsonObject = msgArray.optJSONObject(i);
                    if (jsonObject != null) {
                        String jsonStr = jsonObject.optString("7");
                        if (!StringUtil.isNullOrEmpty(jsonStr)) {
                            try {
                                // Unlike plain chat, CRLF pairs are removed here rather than
                                // turned into spaces.
                                String chatMessage = jsonObject.optString("4", "").replaceAll("\r\n", "");
                                JSONObject jo = new JSONObject(jsonStr);
                                String nick = jo.optString("nickname", "");
                                String server = jo.optString("server", "");
                                int isVip = jo.optInt("vip_chat_type");
                                int isLive = jo.optInt("show_type", 0);
                                ChatLiveGameIconInterpreter.LiveGameIconType type = ChatLiveGameIconInterpreter.LiveGameIconType.NORMAL;
                                // show_type 1 takes precedence over vip_chat_type, e.g. show_type
                                // 1 with vip_chat_type 1 gives HIDE, and show_type 0 with
                                // vip_chat_type 1 gives VIP.
                                if (isLive == 1) {
                                    type = ChatLiveGameIconInterpreter.LiveGameIconType.HIDE;
                                } else if (isVip == 1) {
                                    type = ChatLiveGameIconInterpreter.LiveGameIconType.VIP;
                                } else {
                                    type = ChatLiveGameIconInterpreter.LiveGameIconType.NORMAL;
                                }

                                ChatMessage message = new ChatMessage();
                                message.type = 4;
                                message.imageSpanned =
                                        ChannelMessageUtils.buildLiveGameMessage(nick, server, chatMessage, type);

                                addMessage(message);

                            } catch (Exception e) {
                                CLog.e("TAG_ROOM_MSG", e);
                            }
                        }
                    }
                }
                return;
            }
            return;
        }
        CLog.w("TAG_ROOM_MSG", "handleGiftMsgMerge error result = " + jsonData.optResultCode());
    }

    /**
     * Reads data.msgs and builds a type-2 gift message for each entry whose display field equals
     * 1; other entries are skipped.
     */
    private void handleLiveGameGiftMsg(JsonData jsonData) {
        if (jsonData.success()) {
            JSONObject dataObj = jsonData.mJsonData.optJSONObject("data");
            if (dataObj != null) {
                JSONArray jsonArray = dataObj.optJSONArray("msgs");
                if (jsonArray != null) {
                    ArrayList<ChatMessage> messages = new ArrayList<>();
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject json = jsonArray.optJSONObject(i);
                        if (json != null && json.optInt("display") == 1) {
                            ChatMessage message = new ChatMessage();
                            String nick = json.optString("from_nick");
                            // Nicknames longer than 14 characters are passed through
                            // StringUtil.truncate.
                            if (nick.length() > 14) {
                                nick = StringUtil.truncate(nick);
                            }
                            String server = json.optString("from_server");
                            String game = json.optString("game");
                            GiftMessageModel gift = new GiftMessageModel();
                            gift.saleId = json.optInt("gift_id");
                            gift.giftName = json.optString("gift_name");
                            gift.giftNum = json.optInt("num");
                            // The gift config key joins game, an underscore and the gift id, e.g.
                            // game "g" and gift_id 12 give "g_12"; with no match giftPic stays
                            // unset.
                            GiftModel model = GiftConfigHelper.getGiftByKey(StringUtil.concat(new String[]{game, "_",
                                    String.valueOf(gift.saleId)}));
                            if (model != null) {
                                gift.giftPic = model.picUrl;
                            }
                            int isLive = json.optInt("show_type", 0);
                            ChatLiveGameIconInterpreter.LiveGameIconType type = ChatLiveGameIconInterpreter.LiveGameIconType.NORMAL;
                            // Only show_type 1 changes the icon here; no VIP case is checked for
                            // gifts.
                            if (isLive == 1) {
                                type = ChatLiveGameIconInterpreter.LiveGameIconType.HIDE;
                            }
                            message.type = 2;
                            message.giftModel = gift;
                            message.giftSpanned =
                                    ChannelMessageUtils.buildGameGiftMessage(nick, server, gift, type);
                            addMessage(message);
                        }

                    }
                    return;
                }
                return;
            }
            return;
        }
        CLog.w("TAG_ROOM_MSG", "handleGiftMsgMerge error result = " + jsonData.optResultCode());
    }

}
