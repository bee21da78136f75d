/*
 * Shows one chat message at a time, rolling the new line in and the old one out with the two
 * loaded animations. Both children come from makeView as LivingToolSingleChatTextView instances.
 * When the roll-in ends, the switcher notifies its listener, measures the new line's natural width
 * and starts that view's own marquee against the switcher's width. Messages whose text loads
 * images asynchronously are redrawn in place when an image arrives, but only if that message is
 * still the current one.
 */
package com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.ChatMessage;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.listener.ImageDownloadListener;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.span.UrlImageSpannable;
import com.netease.ccrlsdk.utils.AnimationListenerAdapter;

/**
 * 单条聊天文本滚动切换View
 */
public class LivingToolSingleChatTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory {

    /**
     * Notified at the end of each roll-in animation; cleared on detach.
     */
    private LivingToolSingleChatTextView.MarqueeCompleteListener marqueeListener;
    private int measuredWidth = 0;
    /**
     * Last message passed to setText or setCurrentText. Image callbacks compare against it by
     * reference, so a late download for an older message is ignored.
     */
    private ChatMessage currentMessage;
    /**
     * True from the start to the end of the roll-in animation.
     */
    public boolean animating = false;

    public LivingToolSingleChatTextSwitcher(Context context) {
        this(context, null);
    }

    public LivingToolSingleChatTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        Animation mInAnimation = AnimationUtils.loadAnimation(AppContextHolder.getApplication(), R.anim.ccrlsdk_anim_rolling_text_in);
        Animation mOutAnimation = AnimationUtils.loadAnimation(AppContextHolder.getApplication(), R.anim.ccrlsdk_anim_rolling_text_out);

        // Captures the switcher's width once at its first layout, then unregisters itself so later
        // layouts do not repeat the capture.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            @TargetApi(16)
            public void onGlobalLayout() {
                measuredWidth = LivingToolSingleChatTextSwitcher.this.getMeasuredWidth();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        mInAnimation.setAnimationListener(new AnimationListenerAdapter() {

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                if (marqueeListener != null) {
                    marqueeListener.onMarqueeComplete();
                }
                if (getCurrentView() != null) {
                    // The cast holds because makeView creates every child of this switcher.
                    LivingToolSingleChatTextView chatTextView = (LivingToolSingleChatTextView) getCurrentView();
                    // An UNSPECIFIED spec lets the single-line text measure at its full length
                    // instead of being clipped to the switcher. For example, a 600 px line in a
                    // 400 px switcher gets textWidth 600 and containWidth 400, so the marquee
                    // scrolls about 200 px.
                    int m = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    chatTextView.measure(m, m);
                    chatTextView.setTextWidth(chatTextView.getMeasuredWidth());
                    chatTextView.setContainWidth(getMeasuredWidth());
                    // Selecting starts the text view's marquee after its 500 ms delay.
                    chatTextView.setSelected(true);
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                animating = true;
            }
        });

        // setFactory must run before any text is set, because it creates the switcher's two child
        // views through makeView.
        setFactory(this);
        setInAnimation(mInAnimation);
        setOutAnimation(mOutAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the listener so no completion callback reaches the owner after the switcher leaves
        // the window.
        marqueeListener = null;
    }

    @Override
    public View makeView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Built with the application context rather than the switcher's own context; white 14sp
        // single-line text, vertically centred at the left.
        LivingToolSingleChatTextView textView = new LivingToolSingleChatTextView(AppContextHolder.getApplication());
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        textView.setMinHeight(AppResHelper.getDimensionPixelOffset(R.dimen.ccrlsdk_game_room_chat_item_min_height));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.WHITE);
        textView.setMaxLines(1);
        textView.setSingleLine();
        textView.setLayoutParams(params);
        return textView;
    }

    @Override
    public void setText(CharSequence text) {
        super.setText(text);
    }

    public void setOnMarqueeCompleteListener(LivingToolSingleChatTextView.MarqueeCompleteListener listener) {
        marqueeListener = listener;
    }

    public void setText(final ChatMessage message) {
        Spanned spanned = message.getSpanned();
        // Image-bearing text gets a download callback that redraws it without animation, but only
        // while this message is still current.
        if (spanned != null && spanned instanceof UrlImageSpannable) {
            ((UrlImageSpannable) spanned).attachTo(null, new ImageDownloadListener() {
                @Override
                public void onImageDownloadFinish(UrlImageSpannable imageSpannable) {
                    if (message == currentMessage) {
                        setCurrentText(imageSpannable);
                    }
                }
            });
        }
        // The next view is about to receive the new text. Deselecting it pauses any marquee it was
        // running, and scrollTo(0, 0) puts its text back at the start before it rolls in.
        View nextView = getNextView();
        if (nextView != null) {
            nextView.setSelected(false);
            nextView.scrollTo(0, 0);
        }
        // TextSwitcher.setText fills the next view and switches to it, which runs the in and out
        // animations.
        setText(spanned);
        currentMessage = message;
    }

    public void setCurrentText(final ChatMessage message) {
        // Same image handling as setText, but the text replaces the visible view directly with no
        // animation and no change to its selection or scroll.
        Spanned spanned = message.getSpanned();
        if (spanned != null && spanned instanceof UrlImageSpannable) {
            ((UrlImageSpannable) spanned).attachTo(null, new ImageDownloadListener() {
                @Override
                public void onImageDownloadFinish(UrlImageSpannable imageSpannable) {
                    if (message == currentMessage) {
                        setCurrentText(imageSpannable);
                    }
                }
            });
        }
        setCurrentText(spanned);
        currentMessage = message;
    }

}
