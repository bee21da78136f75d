/*
 * Holds up to 200 chat messages in memory and turns each into a list row, picking the layout and
 * binding from the message's type field: 0 plain chat text, 2 gift text whose images load
 * asynchronously, 4 image text, 16 a share notice with a copy button. addMessage is the only way
 * messages enter; it trims the oldest, appends and calls notifyDataSetChanged, after which the
 * list calls getCount, getItemViewType and getView. Gift rows hand their UrlImageSpannable to the
 * TextView through attachTo, which starts image downloads and reports back through
 * ImageDownloadListener.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.adapter;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.adapter.ViewHolder;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.model.RoomShareEvent;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.ChatMessage;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.listener.ImageDownloadListener;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.span.UrlImageSpannable;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 频道房间聊天消息的Adapter
 */
public final class ChannelMessageAdapter extends BaseAdapter {

    /**
     * Messages in arrival order, with the oldest at index 0; addMessage keeps the size at 200 or
     * below.
     */
    private List<ChatMessage> messages;

    private ArrayList<WeakReference<Object>> listeners;

    public boolean enableCallbacks = false;

    public ChannelMessageAdapter() {
        CLog.i("TAG_ROOM_MSG", "ChannelMessageAdapter create");
        messages = new ArrayList<>();
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final Object getItem(int p) {
        return getMessage(p);
    }

    public final int getCount() {
        return messages.size();
    }

    /**
     * Returns null for any position outside 0..size-1 instead of throwing, so getItemViewType
     * falls back to type 0 for such positions.
     */
    private ChatMessage getMessage(int p) {
        if (p < 0 || p > messages.size() - 1) return null;
        return messages.get(p);
    }

    /**
     * Android requires getItemViewType to return values from 0 to this count minus 1; 17 covers
     * the largest type used here, 16.
     */
    @Override
    public final int getViewTypeCount() {
        return 17;
    }

    @Override
    public final int getItemViewType(int p) {
        return getMessage(p) != null ? getMessage(p).type : 0;
    }

    @Override
    public final View getView(final int pos, View convertView, final ViewGroup parent) {
        switch (getItemViewType(pos)) {
            case 2:
                // 礼物消息
                ViewHolder viewHolder = ViewHolder
                        .get(parent.getContext(), convertView, parent, R.layout.ccrlsdk_list_item_game_channel_message);
                final ChatMessage message = messages.get(pos);

                final TextView tv_message = (TextView) viewHolder.findView(R.id.tv_message);

                // Assumes every gift message carries a UrlImageSpannable; any other Spanned type
                // throws ClassCastException on this cast.
                final UrlImageSpannable spanned = (UrlImageSpannable) message.giftSpanned;

                tv_message.setMinHeight(
                        AppResHelper.getDimensionPixelOffset(R.dimen.ccrlsdk_game_room_chat_item_gift_min_height));

                // attachTo already sets the text; the callback only stores the finished spannable
                // and sets the text again when it is a different instance from the one on the
                // message.
                spanned.attachTo(tv_message, new ImageDownloadListener() {
                    @Override
                    public void onImageDownloadFinish(UrlImageSpannable imageSpanned) {
                        if (message.giftSpanned != imageSpanned) {
                            message.giftSpanned = imageSpanned;
                            tv_message.setText(imageSpanned);
                        }
                    }

                });
                // LinkMovementMethod lets clickable spans inside the gift text receive touches.
                tv_message.setMovementMethod(LinkMovementMethod.getInstance());

                return viewHolder.view;
            case 4:
                // 图片消息
                viewHolder = ViewHolder
                        .get(parent.getContext(), convertView, parent, R.layout.ccrlsdk_list_item_game_channel_message);
                ChatMessage imageMessage = messages.get(pos);
                if (imageMessage != null) {
                    TextView tv_image_message = (TextView) viewHolder.findView(R.id.tv_message);

                    Spanned imageSpanned = imageMessage.imageSpanned;
                    if (tv_image_message != null) {
                        tv_image_message.setText(imageSpanned);

                        tv_image_message.setMinHeight(AppResHelper.getDimensionPixelOffset(R.dimen.ccrlsdk_game_room_chat_item_min_height));
                    }
                }
                return viewHolder.view;

            case 16:
                // 分享消息
                viewHolder = ViewHolder.get(parent.getContext(), convertView, parent,
                        R.layout.ccrlsdk_list_item_game_channel_share_msg);

                ChatMessage msg = messages.get(pos);
                TextView text = (TextView) viewHolder.findView(R.id.tv_message);
                text.setText(msg.body.text);


                TextView tv_copy = (TextView) viewHolder.findView(R.id.tv_copy);
                tv_copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A copy click only posts RoomShareEvent(1) to the default EventBus; the
                        // row itself does nothing else.
                        EventBus.getDefault().post(new RoomShareEvent(1));
                    }
                });
                return viewHolder.view;

            case 0:
                // 聊天消息
                viewHolder =
                        ViewHolder.get(parent.getContext(), convertView, parent, R.layout.ccrlsdk_list_item_game_channel_message);
                ChatMessage chat_msg = messages.get(pos);
                TextView tv_msg = (TextView) viewHolder.findView(R.id.tv_message);
                // A chat row without body or body.spanned is blanked in the else branch, which
                // also drops the click listener so a reused convertView does not keep the previous
                // message's text or click handling.
                if (chat_msg.body != null && chat_msg.body.spanned != null) {
                    tv_msg.setText(chat_msg.body.spanned);


                    // Clicks on the text are forwarded to the parent list through performClick.
                    tv_msg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            parent.performClick();
                        }
                    });
                } else {
                    tv_msg.setText(null);
                    tv_msg.setOnClickListener(null);
                    tv_msg.setClickable(false);
                }

                return viewHolder.view;

            default:
                break;
        }
        return null;
    }

    /**
     * 游戏聊天信息，最多保留200条
     *
     * @param msg
     */
    public final void addMessage(ChatMessage msg) {
        // Checked before adding, so the list never goes above 200: at 200 the oldest entry (index
        // 0) is dropped and the new one brings the size back to 200.
        if (messages.size() == 200) {
            messages.remove(0);
        }

        messages.add(msg);

        // The whole list is refreshed on every added message.
        notifyDataSetChanged();

        if (listeners != null && listeners.size() > 0 && enableCallbacks) {
            for (WeakReference<Object> addressRef : listeners) {
                if (addressRef != null) {
                    addressRef.get();
                }
            }
        }
    }
}
