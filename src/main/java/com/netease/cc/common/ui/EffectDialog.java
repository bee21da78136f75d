/*
 * Builds a dialog from one inflated layout with a title, a message or custom view, and up to three
 * buttons, and plays an entry animation when shown. Callers chain the setters to fill in texts,
 * listeners and cancel rules, then call show(), which picks button backgrounds and separators from
 * which buttons are visible. dismiss() hides all buttons again, so each reuse must set the button
 * texts anew. The dialog registers on the event bus in onCreate, unregisters when detached, and
 * can close itself on a login-state event. Two local flags mirror the platform cancel settings so
 * the layout's own click handler can honour them.
 */
package com.netease.cc.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cc.common.log.CLog;
import com.netease.cc.controller.login.event.LoginStateEvent;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.anim.BaseAnimator;
import com.netease.cc.utils.anim.EffectsType;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DeviceInfo;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class EffectDialog extends Dialog implements DialogInterface {

    private TextView titleView;
    private TextView messageTitleView;
    public TextView messageView;
    private View closeButton;
    private LinearLayout buttonLayout;
    private Button positiveButton;
    private Button negativeButton;
    private Button middleButton;
    private View separator1;
    private View separator2;
    private RelativeLayout dialogLayout;
    private LinearLayout titleLayout;
    public LinearLayout contentLayout;
    FrameLayout customLayout;
    /**
     * Entry animation length in milliseconds; onShow passes its absolute value to the animator.
     */
    private int animDuration = 250;
    private EffectsType effectsType = EffectsType.SlideBottom;
    /**
     * Mirrors the value given to setCancelable. The layout click listener needs both this and
     * canceledOnTouchOutside to be true before it dismisses.
     */
    private boolean cancelable = true;

    private boolean canceledOnTouchOutside = true;
    /**
     * Starts false and is set nowhere in this class, so onEvent dismisses only once something sets
     * it.
     */
    private boolean dismissOnEvent = false;
    private boolean hasAnimation = true;

    private LinearLayout showLayout;

    protected FrameLayout customBottomLayout;
    protected View customBottomLine;
    // 处理自定义view时的占位view
    View titleSpace;
    /**
     * Run by onBackPressed before the platform back handling; UiTools assigns it directly.
     */
    ActionCallback backCallback;

    public interface ActionCallback {
        void onAction();
    }

    public EffectDialog(Context pContent) {
		// The theme depends on whether the given Activity has a status bar, or the top Activity
		// when a non-Activity context is passed.
		super(pContent, DeviceInfo.hasStatusBar(pContent instanceof Activity ? (Activity)pContent : AppContextHolder.getTopActivity()) ? R.style.dialog_tran: R.style.dialog_tran_no_statusBar);

        View contentView = View.inflate(pContent, R.layout.ccrlsdk_layout_effect_dialog, null);
        this.titleView = ((TextView) contentView.findViewById(R.id.text_dialog_title));
        this.messageTitleView = ((TextView) contentView.findViewById(R.id.text_dialog_message_title));
        this.messageView = ((TextView) contentView.findViewById(R.id.text_dialog_message));
        this.closeButton = contentView.findViewById(R.id.iv_btn_close);
        this.buttonLayout = ((LinearLayout) contentView.findViewById(R.id.layout_btn));
        this.positiveButton = ((Button) contentView.findViewById(R.id.btn_dialog_positive));
        this.negativeButton = ((Button) contentView.findViewById(R.id.btn_dialog_negative));
        this.middleButton = ((Button) contentView.findViewById(R.id.btn_dialog_middle));
        this.separator1 = contentView.findViewById(R.id.separator1);
        this.separator2 = contentView.findViewById(R.id.separator2);
        this.dialogLayout = ((RelativeLayout) contentView.findViewById(R.id.layout_dialog));
        this.titleLayout = ((LinearLayout) contentView.findViewById(R.id.layout_dialog_title));
        this.contentLayout = ((LinearLayout) contentView.findViewById(R.id.layout_dialog_content));
        this.customLayout = ((FrameLayout) contentView.findViewById(R.id.layout_dialog_custom));
        this.showLayout = ((LinearLayout) contentView.findViewById(R.id.layout_show_dialog));

        this.customBottomLayout = ((FrameLayout) contentView.findViewById(R.id.layout_dialog_custom_bottom));
        this.customBottomLine = contentView.findViewById(R.id.layout_dialog_custom_bottom_line);
        titleSpace = contentView.findViewById(R.id.title_space);
        setContentView(contentView);
        // Using the smaller of screen width and height gives the same width in both orientations,
        // e.g. 1080 on a 1080x1920 screen either way.
        ViewGroup.LayoutParams layoutParams = this.dialogLayout.getLayoutParams();
        ((FrameLayout.LayoutParams) layoutParams).width = Math.min(DeviceInfo.getScreenWidth(getContext()), DeviceInfo.getScreenHeight(getContext()));
        ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
        this.dialogLayout.setLayoutParams(layoutParams);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialog) {
                // A null effect type skips the animation; otherwise the animator runs on
                // dialogLayout each time the dialog is shown.
                EffectsType effectsType = EffectDialog.this.effectsType;
                if (effectsType == null) {
                    return;
                }
                BaseAnimator baseAnimator = effectsType.getAnimator();
                baseAnimator.setDuration(Math.abs(animDuration));
                baseAnimator.start(dialogLayout);
            }
        });
        dialogLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void onSingleClick(View view) {
                // Both flags must allow it, so setBackCancelable(false) also blocks this dismiss
                // even when outside cancel is on.
                if (cancelable && canceledOnTouchOutside) {
                    EffectDialog.this.dismiss();
                }
            }
        });
        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void onSingleClick(View view) {
                // The close button ignores both cancel flags.
                EffectDialog.this.dismiss();
            }
        });
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window fills the screen, and dialogLayout sits centered inside it by the gravity set
        // in the constructor.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        // Registration here is matched by the unregister call in onDetachedFromWindow.
        EventBusHelper.register(this);
    }

    @Override
    public final void onDetachedFromWindow() {
        EventBusHelper.unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(LoginStateEvent event) {
        if (dismissOnEvent) {
            dismiss();
        }
    }

    /**
     * True once a custom view has been added to customLayout.
     */
    private boolean hasCustomContent() {
        return customLayout != null && customLayout.getChildCount() > 0;
    }

    public final EffectDialog setTitleText(CharSequence title) {
        setVisibleIfNotNull(titleLayout, title);
        if (titleSpace != null) {
            // The spacer takes the title's place only when there is neither a title nor custom
            // content.
            titleSpace.setVisibility((title == null && !hasCustomContent()) ? View.VISIBLE : View.GONE);
        }
        // The message is drawn lighter when a title is present and darker when it stands alone.
        if (title != null) {
            if (messageView != null) {
                messageView.setTextColor(StringUtil.parseColor("#666666"));
            }
        } else {
            if (messageView != null) {
                messageView.setTextColor(StringUtil.parseColor("#333333"));
            }
        }
        if (title != null) {
            titleView.setText(title);
        }
        return this;
    }

    public final EffectDialog setMessageText(CharSequence msgText) {
        // A null message hides the whole content layout; the old text is kept but not shown.
        setVisibleIfNotNull(contentLayout, msgText);
        if (msgText != null) {
            messageView.setText(msgText);
        }
        return this;
    }

    public final EffectDialog setPositiveText(CharSequence posText) {
        // Unlike setNegativeText, a null or empty text leaves the button as it was rather than
        // hiding it.
        if ((posText != null) && (!StringUtil.isEmpty(posText.toString()))) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(posText);
        }

        return this;
    }

    public final EffectDialog highlightPositiveButton() {
        positiveButton.setTextColor(this.getContext().getResources().getColor(R.color.color_0093fb));

        return this;
    }

    public final EffectDialog setNegativeText(CharSequence negText) {
        // A null or empty text hides the negative button, so passing null removes it.
        if ((negText != null) && (!StringUtil.isEmpty(negText.toString()))) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negText);
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        return this;
    }

    public final EffectDialog highlightNegativeButton() {
        negativeButton.setTextColor(this.getContext().getResources().getColor(R.color.color_0093fb));

        return this;
    }

    public final EffectDialog setPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);

        return this;
    }

    public final EffectDialog setNegativeListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);

        return this;
    }

    /**
     * Replaces any earlier custom view and hides the plain message, so customLayout holds at most
     * one child.
     */
    public final EffectDialog setCustomView(View view) {
        contentLayout.setVisibility(View.GONE);
        if (0 < customLayout.getChildCount()) {
            customLayout.removeAllViews();
        }
        customLayout.addView(view);
        // 重置customLayout布局
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) customLayout.getLayoutParams();
        // The margins are cleared on the existing params object.
        params.setMargins(0,0,0,0);
        customBottomLine.setVisibility(View.GONE);
        if (titleSpace != null) {
            titleSpace.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Sets both the local flag, read by the layout click listener, and the platform flag.
     */
    public final EffectDialog setOutsideCancelable(boolean cancelable) {
        canceledOnTouchOutside = cancelable;
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /**
     * The local flag also gates the layout click dismiss; the platform flag controls cancel on
     * back press.
     */
    public final EffectDialog setBackCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        setCancelable(cancelable);
        return this;
    }

    public static void setVisibleIfNotNull(View view, Object obj) {
        // view must not be null; any non-null obj makes the view visible.
        view.setVisibility((obj == null) ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void show() {
        try {
            Resources resources = this.getContext().getResources();
            // Both separators are reset first so state from an earlier show does not carry into
            // this layout.
            separator1.setVisibility(View.GONE);
            separator2.setVisibility(View.GONE);
            // Backgrounds follow position. With positive and negative visible, positive gets the
            // left shape and negative the right shape, separator1 appears, and separator2 copies
            // the middle button's visibility (GONE here). A button shown alone gets the shape for
            // both sides.
            if (positiveButton.getVisibility() == View.VISIBLE) {
                if ((middleButton.getVisibility() == View.VISIBLE) || (negativeButton.getVisibility() == View.VISIBLE)) {
                    separator1.setVisibility(View.VISIBLE);
                    UiTools.setViewBackground(positiveButton, resources.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog_l));
                } else {
                    UiTools.setViewBackground(positiveButton, resources.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog_lr));
                }
            }

            if (middleButton.getVisibility() == View.VISIBLE) {
                if (positiveButton.getVisibility() == View.VISIBLE || negativeButton.getVisibility() == View.VISIBLE) {
                    if ((positiveButton.getVisibility() == View.VISIBLE) && (negativeButton.getVisibility() == View.VISIBLE)) {
                        // Between two other buttons, the middle one gets the base selector with no
                        // side variant.
                        UiTools.setViewBackground(middleButton, resources.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog));
                    } else if (positiveButton.getVisibility() == View.VISIBLE) {
                        UiTools.setViewBackground(middleButton, resources.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog_r));
                    } else if (negativeButton.getVisibility() == View.VISIBLE) {
                        UiTools.setViewBackground(middleButton, resources.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog_l));
                    }
                } else {
                    UiTools.setViewBackground(middleButton, resources.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog_lr));
                }
            }
            if (negativeButton.getVisibility() == View.VISIBLE) {
                if ((positiveButton.getVisibility() == View.VISIBLE) || (middleButton.getVisibility() == View.VISIBLE)) {
                    // separator2 is shown exactly when the middle button is.
                    this.separator2.setVisibility(this.middleButton.getVisibility());
                    UiTools.setViewBackground(negativeButton, resources.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog_r));
                } else {
                    UiTools.setViewBackground(negativeButton, resources.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog_lr));
                }
            }
            super.show();
            return;
        } catch (Exception e) {
            CLog.e("NiftyDialogBuilder", e);
        }
    }

    @Override
    public final void dismiss() {
        // Because dismiss hides every button, a reused dialog shows only the buttons whose text is
        // set again before the next show.
        super.dismiss();
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        middleButton.setVisibility(View.GONE);
    }

    @Override
    public final void onBackPressed() {
        // The callback runs on every back press, even when the dialog is not cancelable and super
        // therefore does not close it.
        if (backCallback != null) {
            backCallback.onAction();
        }
        super.onBackPressed();
    }
}
