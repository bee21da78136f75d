/*
 * Handles face blocks written as [emts]code ...[/emts]. In the decorate pass it swaps some blocks
 * that have no local drawable for a text placeholder. In the apply pass it puts image spans over
 * blocks that do have a drawable and stores the listed faces in the builder's result. Errors while
 * placing spans are logged and do not stop the other interpreters.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;

import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.face.Emoji;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.face.FaceManager;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.FaceEntity;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.base.ChatMessageBody;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.span.TextImageSpan;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.span.UrlImageSpannable;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.element.BaseInterpreter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FaceInterpreter extends BaseInterpreter {
    /**
     * Tags match in any case, the match is the shortest possible, and the content may span lines.
     */
    private static final Pattern emtsPattern = Pattern.compile("\\[emts\\]([\\s\\S]*?)\\[\\/emts\\]", Pattern.CASE_INSENSITIVE);

    @Override
    public UrlImageSpannable apply(UrlImageSpannable sp) {
        try {
            // Without a host there is nowhere to store faces, but spans are still placed on sp.
            ChatMessageBody body = this.host != null ? this.host.result : null;
            List<FaceEntity> faces = extractFaces((SpannableString) sp);
            if (body != null) {
                // faces is null when extraction failed, and it then replaces any earlier list.
                body.faces = faces;
            }
        } catch (Exception e) {
            CLog.w("TAG_ROOM_MSG", this.label + "  ChatFaceInterpreter doApply face error", e, new Object[0]);
        }
        return super.apply(sp);
    }

    @Override
    public String decorate(String s) {
        String r = s;
        Matcher m = emtsPattern.matcher(r);
        while (m.find()) {
            String[] fs = m.group(1).split(" ");
            Drawable d = FaceManager.getFaceDrawable(AppContextHolder.getApplication(), fs[0]);
            if (d == null && fs.length > 1) {
                // faces without a local drawable are shown as a text placeholder
                r = r.replace(s.substring(m.start(), m.end()), "[贵族表情]");
            }
        }
        return r;
    }

    /**
     * Returns only the faces whose emoji type is 5, with their match start and end. Other faces
     * that have a drawable get a span but are not listed, and blocks without a drawable get no
     * span. Any exception ends the scan and returns null, and spans set before it stay on the
     * spannable.
     */
    private static List<FaceEntity> extractFaces(SpannableString spannable) {
        try {
            Matcher m = emtsPattern.matcher(spannable);
            List<FaceEntity> faces = new ArrayList<>();
            TextImageSpan ims;
            while (m.find()) {
                String[] fs = m.group(1).split(" ");
                String code = fs[0];
                Drawable d = FaceManager.getFaceDrawable(AppContextHolder.getApplication(), code);
                if (d != null) {
                    Emoji emoji = FaceManager.getEmoji(code);
                    // Type 5 drawables are always resized to their intrinsic size and wrapped with
                    // 3. Other drawables keep bounds that were already set and are wrapped with 2.
                    if (emoji != null && emoji.type == 5) {
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        ims = new TextImageSpan(d, 3);
                        faces.add(new FaceEntity(code, m.start(), m.end()));
                    } else {
                        if (d.getBounds().right <= 0) {
                            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        }
                        ims = new TextImageSpan(d, 2);
                    }
                    // The span covers the whole [emts]...[/emts] block.
                    spannable.setSpan(ims, m.start(), m.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            return faces;
        } catch (NumberFormatException e) {
            CLog.w("TAG_ROOM_MSG", "ChatFaceInterpreter face() NumberFormatException", e, new Object[0]);
        } catch (IllegalArgumentException e) {
            CLog.w("TAG_ROOM_MSG", "ChatFaceInterpreter face() IllegalArgumentException", e, new Object[0]);
        } catch (Exception e) {
            CLog.w("TAG_ROOM_MSG", "ChatFaceInterpreter face() error", e, new Object[0]);
        }
        return null;
    }
}
