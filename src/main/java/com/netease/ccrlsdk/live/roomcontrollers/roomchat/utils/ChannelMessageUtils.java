/*
 * Builds the styled lines shown in room chat: plain game chat, live-game chat with emoji codes
 * expanded, gift lines, and a ChatMessage parsed from gift JSON. Each builder method creates a
 * RichTextBuilder, adds interpreters in the order their pieces should appear, and takes the
 * Spanned or ChatMessageBody that build() returns. The two badge methods check a medal JSON object
 * and then assign the message's richSpanned. applyDrawableSpan is the helper that the icon
 * interpreter calls to draw an image over a range, and color spans come from the inherited
 * TextSpanUtils.applyColorSpan.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;

import com.netease.cc.gift.model.GiftMessageModel;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.span.NoUnderlineClickableSpan;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.face.Emoji;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.face.FaceManager;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.ChatMessage;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.base.ChatMessageBody;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.span.TextImageSpan;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.span.UrlImageSpannable;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.ChatLiveGameIconInterpreter;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.ColoredTextInterpreter;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.FaceInterpreter;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.GiftInterpreter;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.ImageInterpreter;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.PlainTextInterpreter;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.TextInterpreter;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Channel message util
 */
public final class ChannelMessageUtils extends TextSpanUtils {
    /**
     * regular expression to extract emoji broadcast code
     */
    final static private Pattern emojiCodePattern = Pattern.compile("#[0-9]+", Pattern.CASE_INSENSITIVE);
    /**
     * Matches either a bracketed tag, taking the shortest match and allowing line breaks inside
     * it, or a # followed by exactly three digits.
     */
    final static private Pattern faceTagPattern = Pattern.compile("\\[([\\s\\S]*?)\\]|#[0-9]{3}", Pattern.CASE_INSENSITIVE);

    /**
     * Matches brackets that hold only digits, including an empty pair "[]".
     */
    final static Pattern bracketNumberPattern = Pattern.compile("\\[[0-9]*]", Pattern.CASE_INSENSITIVE);

    /**
     * The message is passed to the builder, so during build() the name interpreter, which has no
     * text of its own, takes cm.text and cm.sender through onBind. The face and image interpreters
     * decorate before TextInterpreter does, so the content TextInterpreter records already has
     * their replacements.
     */
    public static ChatMessageBody buildGameChatMessage(ChatMessage cm, String content) {
        RichTextBuilder builder = RichTextBuilder.create(cm, content, cm.text + ": ", "ChannelMessageUtils_formatGameChat");
        ColoredTextInterpreter nameInterpreter = new ColoredTextInterpreter();
        nameInterpreter.color = "#4EB5FF";
        nameInterpreter.bold = true;
        nameInterpreter.highlight = false;
        builder = builder.addInterpreter(nameInterpreter);
        PlainTextInterpreter separator = new PlainTextInterpreter(": ");
        separator.color = "#4EB5FF";
        return builder.addInterpreter(separator)
                .addInterpreter(new FaceInterpreter()).addInterpreter(new ImageInterpreter())
                .addInterpreter(new TextInterpreter()).build();
    }

    public static Spanned buildLiveGameMessage(String nickName, String clan, String content, ChatLiveGameIconInterpreter.LiveGameIconType type) {
        // With HIDE the name has no leading space and no clan, e.g. "Ann：". Otherwise nickName Ann
        // and clan X give " Ann [X]：". The colon is the full-width one.
        String name = String.format("%s%s%s：",
                type == ChatLiveGameIconInterpreter.LiveGameIconType.HIDE ? "" : " ",
                nickName,
                type == ChatLiveGameIconInterpreter.LiveGameIconType.HIDE ? "" : String.format(" [%s]", clan));

        // replace emoji broadcast code with content
        Matcher m = emojiCodePattern.matcher(content);
        // The matcher keeps scanning the original content while content itself is rewritten, so
        // replaceLength tracks how far later positions have shifted. Example: if the two-character
        // code #5 becomes an emoji value of length 4, replaceLength grows by 2 and the start of
        // the next match moves right by 2.
        int replaceLength = 0;
        while (m.find()) {
            final String groupStr = m.group();
            int group = StringUtil.parseIntOrDefault(groupStr.substring(1), -1);
            // Only codes 0 to 169 are looked up; the -1 default and anything larger are skipped.
            // Leading zeros are dropped and then padded back to three digits, so #5 and #0005 both
            // look up #005.
            if (group < 0 || group > 169)
                continue;

            final String nextStr = m.end() + replaceLength < content.length() ? content.substring(m.end() + replaceLength) : "";
            // A code directly followed by [/emts] is left as it is, so the [emts] block that
            // FaceInterpreter matches stays whole.
            if(nextStr.startsWith("[/emts]")) continue;
            Emoji ej = FaceManager.getEmojiByCode(String.format("#%03d", group));
            if (ej != null) {
                // Line breaks inside the emoji value become single spaces.
                String emoji = ej.value.replace("\r\n", " ");
                int repStart = m.start() + replaceLength;
                replaceLength += emoji.length() - groupStr.length();
                // The search for the code starts at the shifted match start, so an identical code
                // earlier in the string is not touched.
                content = replaceByAppointIndex(content, groupStr, emoji, repStart);
            }
        }

        // No message is given, so onBind never runs; the name text and a null fromId come from
        // setText instead. TextInterpreter sits before FaceInterpreter here, so the text it
        // records still has the [emts] blocks that FaceInterpreter.decorate may later swap.
        RichTextBuilder builder = RichTextBuilder.create(null, content, nickName, "ChannelMessageUtils_getLiveGameMsg").addInterpreter(new ChatLiveGameIconInterpreter(type));
        ColoredTextInterpreter nameInterpreter = new ColoredTextInterpreter().setText(name, null);
        nameInterpreter.color = "#4EB5FF";
        return builder.addInterpreter(nameInterpreter).addInterpreter(new TextInterpreter())
                .addInterpreter(new FaceInterpreter()).build().spanned;
    }

    /**
     * Replaces the first occurrence of rStart found at or after startIndex. Null arguments, a
     * negative index, an index at or past the end, or no occurrence all return str unchanged.
     * Example: ("a#1b#1", "#1", "X", 3) finds index 4 and returns "a#1bX".
     */
    private static String replaceByAppointIndex(String str,String rStart, String rEnd, int startIndex){
        if(str != null && rStart != null && startIndex >= 0 && startIndex < str.length()){
            int index = str.indexOf(rStart, startIndex);
            if (index == -1)
                return str;
            String a = str.substring(0, index);
            String b = str.substring(index + rStart.length());
            return a + rEnd + b;
        } else {
            return str;
        }
    }

    public static Spanned buildGameGiftMessage(String giver, String clan, GiftMessageModel gift, ChatLiveGameIconInterpreter.LiveGameIconType type) {
        // Uses the same head layout as the live-game name but ends in a plain space. The count
        // uses Locale.CHINA, so giftNum 3 gives "3个".
        String head = String.format("%s%s%s ",
                type == ChatLiveGameIconInterpreter.LiveGameIconType.HIDE ? "" : " ",
                giver,
                type == ChatLiveGameIconInterpreter.LiveGameIconType.HIDE ? "" : String.format(" [%s]", clan));
        String count = String.format(Locale.CHINA, "%d个", gift.giftNum);
        // The builder gets no message and empty content, so every piece of the line comes from the
        // interpreters' own text. The giver interpreter gets NoUnderlineClickableSpan.chatSource
        // as its fromId.
        RichTextBuilder builder = RichTextBuilder.create(null, "", giver, "ChannelMessageUtils_getLiveGameGiftMessage").addInterpreter(new ChatLiveGameIconInterpreter(type));
        ColoredTextInterpreter giverInterpreter = new ColoredTextInterpreter();
        giverInterpreter.color = "#fe821e";
        builder = builder.addInterpreter(giverInterpreter.setText(head, NoUnderlineClickableSpan.chatSource));
        PlainTextInterpreter giveText = new PlainTextInterpreter(AppResHelper.getString(R.string.ccrlsdk_text_give_2));
        giveText.color = "";
        builder = builder.addInterpreter(giveText);
        PlainTextInterpreter giftText = new PlainTextInterpreter(count + gift.giftName);
        giftText.color = "fe821e";
        // GiftInterpreter goes last and only contributes when gift.giftPic passes
        // StringUtil.isValid.
        return builder.addInterpreter(giftText).addInterpreter(new GiftInterpreter(gift.giftPic)).build().spanned;
    }

    /**
     * Returns null for null input. A missing "fromid" or "ccid" falls back to the optString and
     * optInt defaults from org.json, which are an empty string and 0.
     */
    public static ChatMessage parseGiftMessage(JSONObject jsData) {
        if (jsData == null) {
            return null;
        }

        if (jsData == null) {
            return null;
        }

        String uid = jsData.optString("fromid");
        String name = "";

        GiftMessageModel gift = GiftMessageModel.create(jsData);
        name = gift.fromNick;
        ChatMessage msg = new ChatMessage();
        msg.sender = uid;
        msg.timestamp = System.currentTimeMillis();
        msg.flags = jsData.optInt("ccid");
        msg.text = name;
        msg.type = 2;
        msg.giftModel = gift;

        String str_give = AppResHelper.getString(R.string.ccrlsdk_text_give_2);
        String str_count = String.format(Locale.CHINA, "%d个", gift.giftNum);
        String str_gift = gift.giftName;
        String combo = "";
        // Combo text is only added when combo is above 1; a single send leaves the combo piece
        // empty.
        if (gift.combo > 1) {
            combo = AppResHelper.getString(R.string.ccrlsdk_combo, gift.combo);
        }
        // Passing msg makes the name interpreter take its text from msg.text, which is
        // gift.fromNick, and its fromId from msg.sender during build().
        RichTextBuilder builder = RichTextBuilder.create(msg, "", null, "ChannelMessageUtils_getGameGiftMessage");
        ColoredTextInterpreter nameInterpreter = new ColoredTextInterpreter();
        nameInterpreter.color = "#4EB5FF";
        builder = builder.addInterpreter(nameInterpreter);
        PlainTextInterpreter giveText = new PlainTextInterpreter(str_give);
        giveText.color = "#FFE0A5";
        builder = builder.addInterpreter(giveText);
        PlainTextInterpreter giftText = new PlainTextInterpreter(str_count + str_gift + " ");
        giftText.color = "#FFE0A5";
        builder = builder.addInterpreter(giftText).addInterpreter(new GiftInterpreter(gift.giftPic));
        PlainTextInterpreter comboText = new PlainTextInterpreter(combo);
        comboText.color = "#FFE0A5";
        // The built span is stored on the message, while msg.text stays only the sender's
        // nickname.
        msg.giftSpanned = builder.addInterpreter(comboText).build().spanned;
        return msg;
    }

    /**
     * Does nothing when objMedal is null or has no "owl" object.
     */
    public static void applyOwlBadge(JSONObject objMedal, ChatMessage message) {
        if(objMedal == null) return;
        final JSONObject owl = objMedal.optJSONObject("owl");
        if (owl == null)
            return;
        message.richSpanned =new UrlImageSpannable("");
    }

    /**
     * Returns without change unless objMedal has type 1 and a "data" object that holds both
     * "pack_id" and "emoji_id"; optInt gives 0 when type is missing.
     */
    public static void applyPackEmojiBadge(JSONObject objMedal, ChatMessage message) {
        if(objMedal == null) return;
        final int type = objMedal.optInt("type");
        if(type != 1) return;
        final JSONObject packEmoji = objMedal.optJSONObject("data");
        if(packEmoji == null) return;
        if(!packEmoji.has("pack_id") || !packEmoji.has("emoji_id")) return;

        message.richSpanned = new UrlImageSpannable("");
    }

    /**
     * The drawable is sized to its intrinsic bounds before it is wrapped, because an Android
     * drawable starts with empty bounds. A null spannable or drawable leaves everything unchanged,
     * and the spannable is returned so calls can chain.
     */
    public static UrlImageSpannable applyDrawableSpan(UrlImageSpannable spannable, int start, int end, Drawable drawable){
        if (spannable != null && drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            spannable.setSpan(new TextImageSpan(drawable), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
