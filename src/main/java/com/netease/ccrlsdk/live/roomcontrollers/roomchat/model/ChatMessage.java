package com.netease.ccrlsdk.live.roomcontrollers.roomchat.model;

import android.text.Spanned;

import com.netease.cc.gift.model.GiftMessageModel;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.base.ChatMessageBase;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.base.ChatMessageBody;

/**
 * 聊天消息
 */
public final class ChatMessage extends ChatMessageBase {
    public int flags = 0;

    public Spanned richSpanned;
    public Spanned giftSpanned;
    public Spanned imageSpanned;
    public String sender;
    public ChatMessageBody body;
    public String text;
    public int type; // 消息类型：0 聊天，2 礼物，4 图片，16 分享
    public GiftMessageModel giftModel;
    public long timestamp;

    public ChatMessage() {

    }

    /**
     * Returns the spanned that matches type. Any other type, including 16 (share), gives null.
     * Type 0 reads body.spanned, so body must be set on chat messages.
     */
    public final Spanned getSpanned() {
        if (type == 2) {
            return giftSpanned;
        } else if (type == 0) {
            return body.spanned;
        } else if (type == 4) {
            return imageSpanned;
        }
        return null;
    }
}
