/*
 * Adds a gift picture to a chat line. It contributes a "[gift] " placeholder when a gift url is
 * set. apply covers that placeholder with a default gift drawable and records the url in the
 * spannable's images and pendingImages.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter;

import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.text.Spannable;

import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DensityUtils;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.UrlImage;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.span.TextImageSpan;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.span.UrlImageSpannable;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.element.BaseInterpreter;

public final class GiftInterpreter extends BaseInterpreter {
    private String giftUrl;

    private GiftInterpreter() {
    }

    public GiftInterpreter(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    @Override
    public boolean isEnabled() {
        // An invalid url disables the placeholder, and apply then adds nothing.
        return StringUtil.isValid(giftUrl);
    }

    @Override
    public String getText() {
        return "[gift] ";
    }

    @Override
    public UrlImageSpannable apply(UrlImageSpannable sp) {
        Pair<Integer, Integer> pair = this.getRange(sp);
        if (pair.first < 0 || !StringUtil.isValid(giftUrl)) {
            return sp;
        }

        int start = pair.first;
        // end leaves out the trailing space of "[gift] ", so a range of (4, 11) gives a span from
        // 4 to 10.
        int end = pair.second - 1;
        String url = this.giftUrl;
        if (sp == null) {
            return null;
        }
        int size = DensityUtils.dpToPx(AppContextHolder.getApplication(), 21.0F);
        // placeholder shown until the gift image is loaded from its url
        Drawable placeholder = AppResHelper.getDrawable(R.drawable.ccrlsdk_img_gift_default);
        // If the default drawable is missing, nothing is recorded and no span is set.
        if (placeholder == null) {
            return sp;
        }
        placeholder.setBounds(0, 0, size, size);
        // The image keeps the same start and end as the span, and its url is marked FALSE in
        // pendingImages.
        UrlImage image = new UrlImage(start, end, url, 0);
        sp.images.add(image);
        if (image.url != null) {
            sp.pendingImages.put(image.url, Boolean.FALSE);
        }
        sp.setSpan(new TextImageSpan(placeholder), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }
}
