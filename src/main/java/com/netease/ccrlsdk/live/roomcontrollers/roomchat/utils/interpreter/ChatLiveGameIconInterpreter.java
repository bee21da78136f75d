/*
 * Puts a live-game icon at the front of a chat line. The constructor picks the VIP or normal
 * drawable, the interpreter contributes a "[livegame] " placeholder, and apply draws the icon over
 * that placeholder. HIDE loads no drawable, which disables the interpreter.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter;

import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;

import com.netease.cc.utils.res.AppResHelper;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.span.UrlImageSpannable;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.ChannelMessageUtils;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.element.BaseInterpreter;

public final class ChatLiveGameIconInterpreter extends BaseInterpreter {
    public enum LiveGameIconType {
        NORMAL,
        VIP,
        HIDE,
    }

    private LiveGameIconType iconType;

    private Drawable icon;

    private ChatLiveGameIconInterpreter() {
    }

    public ChatLiveGameIconInterpreter(LiveGameIconType type) {
        this.iconType = type;

        // HIDE matches neither branch, so icon stays null.
        if (this.iconType == LiveGameIconType.VIP) {
            this.icon = AppResHelper.getDrawable(R.drawable.ccrlsdk_icon_live_game_chat_vip);
        } else if (this.iconType == LiveGameIconType.NORMAL) {
            this.icon = AppResHelper.getDrawable(R.drawable.ccrlsdk_icon_live_game_chat);
        }
    }

    @Override
    public String getText() {
        return "[livegame] ";
    }

    @Override
    public boolean isEnabled() {
        // When this returns false, build() leaves out this interpreter's placeholder text.
        return this.iconType != LiveGameIconType.HIDE && this.icon != null;
    }

    @Override
    public UrlImageSpannable apply(UrlImageSpannable sp) {
        // Example: a range of (0, 11) puts the icon over characters 0 to 10, the ten characters of
        // "[livegame]".
        Pair<Integer, Integer> pair = this.getRange(sp);
        // the trailing space of the placeholder is left out of the icon span
        if (this.icon != null && pair.first >= 0) {
            return ChannelMessageUtils.applyDrawableSpan(sp, pair.first, pair.second - 1, icon);
        }
        return sp;
    }
}
