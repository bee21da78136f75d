/*
 * Two small display helpers: a clickable agreement text whose link opens a web page through
 * ActivityUtil, and a count formatter that shortens large numbers with Chinese unit suffixes.
 */
package com.evmeto.livesdk.utils;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evmeto.lib.utils.DYNumberUtils;

import java.math.BigDecimal;

public class TempUtil {

    public static SpannableStringBuilder createAgreementSpannable() {
        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append("我已阅读《示例开播协议》");
        // The span covers characters 4 to 12 of the 12-character text, i.e. the bracketed title
        // from 《 to 》. Editing the text means updating these offsets.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse("https://www.livesdk.example/protocal/room?no_tab=1");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                ActivityUtil.startActivity(i);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The link is drawn in a fixed color without an underline.
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#ff5d23")    );
            }
        }, 4, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
    public static String formatCount(String count) {
        long countLong = DYNumberUtils.toLong(count);
        // Counts of 1e8 or more are divided by 100000000 and get 亿; counts of 1e4 or more are
        // divided by 10000 and get 万. For example, 123456 becomes 12.3456 before formatNumber.
        // Division by a power of ten always terminates, so divide() needs no rounding mode.
        if (countLong >= 1e8) {
            return DYNumberUtils.formatNumber(new BigDecimal(String.valueOf(countLong)).divide(new BigDecimal(String.valueOf(100000000))).toString()) + "亿";
        } else if (countLong >= 1e4) {
            return DYNumberUtils.formatNumber(new BigDecimal(String.valueOf(countLong)).divide(new BigDecimal(String.valueOf(10000))).toString()) + "万";
        } else {
            return countLong + "";
        }
    }
}
