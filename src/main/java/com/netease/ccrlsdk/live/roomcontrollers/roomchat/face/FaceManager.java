/*
 * Recognises face codes written as # followed by exactly three digits, up to 169: "#042" becomes
 * an Emoji of type 5, while "#170", "#42" and "#0420" give null. getFaceDrawable sizes the
 * drawable to its intrinsic bounds, so it can be placed in text.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.face;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.netease.ccrecordlivesdk.R;

/**
 * Chat faces "#000".."#169". Picture faces show the face drawable; this build ships one face
 * picture (ccrlsdk_face_0), used for every code.
 */
public final class FaceManager {

    private static boolean isFaceCode(String code) {
        if (code == null || !code.matches("#\\d{3}")) {
            return false;
        }
        // The regex has already proved three digits, so parseInt cannot fail here and n falls
        // between 0 and 999.
        int n = Integer.parseInt(code.substring(1));
        return n <= 169;
    }

    public static Emoji getEmoji(String code) {
        return isFaceCode(code) ? new Emoji(code, 5) : null;
    }

    public static Emoji getEmojiByCode(String code) {
        return getEmoji(code);
    }

    public static Drawable getFaceDrawable(Context context, String code) {
        if (!isFaceCode(code)) {
            return null;
        }
        Drawable drawable = context.getResources().getDrawable(R.drawable.ccrlsdk_face_0, null);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
