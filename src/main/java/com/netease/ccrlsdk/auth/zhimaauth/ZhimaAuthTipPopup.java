/*
 * Tooltip popup anchored to a view. The constructor inflates the layout and applies a PopupConfig
 * that holds the anchor weakly. show() places the popup above the anchor and shifts its arrow to
 * point at the anchor's centre. show() does nothing unless the anchor is still referenced,
 * attached to a window, visible and of non-zero size. A positive config.timestamp schedules a
 * DismissTask on the main looper after that many milliseconds.
 */
package com.netease.ccrlsdk.auth.zhimaauth;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.ui.BasePopupWindow;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DensityUtils;
import com.netease.ccrecordlivesdk.R;

import java.lang.ref.WeakReference;

public final class ZhimaAuthTipPopup extends BasePopupWindow {
    private View arrowView;

    public ZhimaAuthTipPopup(View anchor) {
        BasePopupWindow.PopupConfig config = new BasePopupWindow.PopupConfig<>();
        config.layoutId = R.layout.ccrlsdk_pop_sign_live_agreement;
        // The anchor is held through a WeakReference so the popup does not keep its view hierarchy
        // alive. It is dereferenced right away, so a non-null anchor is required.
        config.anchor = new WeakReference<>(anchor);
        config.focusable = false;
        config.background = new ColorDrawable(Color.TRANSPARENT);
        config.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        config.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        View anchorView = (View) config.anchor.get();
        Context mContext = anchorView.getContext();
        // Inflated with a null parent, which is why wrap-content layout params are set explicitly
        // below.
        setContentView(LayoutInflater.from(mContext).inflate(config.layoutId, null));
        setAnimationStyle(config.animStyle);
        setOutsideTouchable(config.focusable);
        setFocusable(config.outsideTouchable);
        setWidth(config.width);
        setHeight(config.height);
        getContentView().setLayoutParams(new ViewGroup.LayoutParams(config.width, config.height));
        setBackgroundDrawable(config.background);
        // The tag is the layout's resource entry name and serves as the log tag in show().
        tag = mContext.getResources().getResourceEntryName(config.layoutId);
        this.config = config;
        // The arrow must sit in a LinearLayout, because show() casts its params to
        // LinearLayout.LayoutParams.
        this.arrowView = getContentView().findViewById(R.id.iv_arrow);
    }

    public final void show() {
        View posView;
        boolean valid = false;
        if (super.isAnchorAlive()) {
            View anchorView = (View) this.config.anchor.get();
            if (!(anchorView.getWindowToken() == null || anchorView.getVisibility() != View.VISIBLE || anchorView.getWidth() <= 0 || anchorView.getHeight() <= 0)) {
                valid = true;
            }
        }
        if (valid) {
            // Measured before positioning: yoff needs the content's measured height, and the arrow
            // margin needs the arrow's measured width.
            getContentView().measure(BasePopupWindow.toMeasureSpec(this.config.width), BasePopupWindow.toMeasureSpec(this.config.height));
            Rect rect = new Rect();
            if (super.isAnchorAlive()) {
                posView = (View) this.config.anchor.get();
            } else {
                posView = null;
            }
            posView.getGlobalVisibleRect(rect);
            // The popup starts 30 dp left of the anchor and sits its own height plus 5.5 dp above
            // the anchor's top. At density 2, with anchor top 800 px and content 120 px, yoff =
            // 800 - 120 - 11 = 669.
            int xoff = rect.left - DensityUtils.dpToPx(AppContextHolder.getApplication(), 30.0f);
            int yoff = (rect.top - getContentView().getMeasuredHeight()) - DensityUtils.dpToPx(AppContextHolder.getApplication(), 5.5f);
            // The 30 dp left offset is added back into the margin. At density 2, with anchor width
            // 100 and arrow width 20, the margin is 60 + 50 - 10 = 100 px, so the arrow's centre
            // lands on the anchor's centre.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.arrowView.getLayoutParams();
            // Center the arrow horizontally over the anchor
            lp.setMarginStart((DensityUtils.dpToPx(AppContextHolder.getApplication(), 30.0f) + (rect.width() / 2)) - (this.arrowView.getMeasuredWidth() / 2));
            lp.gravity = Gravity.START;
            this.arrowView.setLayoutParams(lp);
            // The anchor is checked again because a weak reference can be cleared at any time. The
            // popup is placed with config.gravity and the computed offsets.
            if (super.isAnchorAlive()) {
                showAtLocation((View) this.config.anchor.get(), this.config.gravity, xoff, yoff);
                CLog.i(this.tag, "PopupWindow: %s --- show", this.tag);
                if (this.config.timestamp > 0) {
                    this.handler = new Handler(Looper.getMainLooper());
                    this.handler.postDelayed(new BasePopupWindow.DismissTask(this), this.config.timestamp);
                }
            }
        }
    }
}
