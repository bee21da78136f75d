/*
 * Turns the agreement string resource into a spannable with two recoloured, tappable ranges and
 * installs it in a TextView. bind builds the text and calls applyClickableSpan once per range,
 * passing a Runnable that opens a URL and hides the soft keyboard. It then sets LinkMovementMethod
 * so that the spans receive taps.
 */
package com.netease.ccrlsdk.utils;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.constants.api.UrlConstants;
import com.netease.cc.constants.api.UrlUtils;
import com.netease.cc.utils.KeyboardListener;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.widget.NoUnderlineSpan;
import com.netease.ccrecordlivesdk.R;

/**
 * 协议文本中链接的处理
 */
public final class AgreementLinks {

    /**
     * 为指定区间设置高亮颜色和点击回调
     */
    private static void applyClickableSpan(SpannableString sp, int fromIndex, int endIndex,
            final Runnable clickCallback) {
        // The colour span and the click span cover the same [fromIndex, endIndex) range, so the
        // tappable area is exactly the highlighted one.
        int color = AppResHelper.getColor(R.color.color_0093fb);
        sp.setSpan(new ForegroundColorSpan(color), fromIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new NoUnderlineSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // With a null callback the range stays coloured but does nothing when tapped.
                if (clickCallback != null) {
                    clickCallback.run();
                }
            }
        }, fromIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * 应用协议点击链接
     *
     * @param tvAgreement 协议内容显示文本控件
     */
    public static void bind(TextView tvAgreement) {
        if (tvAgreement == null) {
            return;
        }
        SpannableString sp = new SpannableString(
                AppResHelper.getString(R.string.ccrlsdk_txt_agreement_before_login_mail_or_mobile));
        // Ranges 2–8 and 9–15 are fixed character offsets into the string resource; if that text
        // changes they must move with it, since setSpan throws for indices past the text's length.
        applyClickableSpan(sp, 2, 8, new Runnable() {
            @Override
            public void run() {
                SdkLogoutUtils.openUrl(UrlConstants.legalUrl, null);
                KeyboardListener.hideSoftKeyboard(AppContextHolder.getTopActivity());
            }
        });
        applyClickableSpan(sp, 9, 15, new Runnable() {
            @Override
            public void run() {
                String targetUrl = UrlConstants.matoServicePath;
                // A relative service path gets a root chosen by the debug flag; an absolute URL is
                // opened as given.
                if (UrlUtils.isRelativePath(targetUrl)) {
                    String matoRoot = UrlConstants.isDebug ? "https://dev.example"
                            : "https://www.example";
                    targetUrl = matoRoot + targetUrl;
                }
                SdkLogoutUtils.openUrl(targetUrl, null);
                KeyboardListener.hideSoftKeyboard(AppContextHolder.getTopActivity());
            }
        });
        // Without LinkMovementMethod the clickable spans receive no touches; the transparent
        // highlight colour stops a coloured block from showing on press.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setHighlightColor(Color.TRANSPARENT);
        tvAgreement.setText(sp);
    }

}
