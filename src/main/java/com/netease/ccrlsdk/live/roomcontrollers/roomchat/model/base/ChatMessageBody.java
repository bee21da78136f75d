package com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.base;

import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.FaceEntity;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.span.UrlImageSpannable;

import java.util.List;

/** A chat row's content: its plain text, the rich text shown, and the faces found in it. */
public class ChatMessageBody {
    public String text;
    public UrlImageSpannable spanned;
    public List<FaceEntity> faces;
}
