/*
 * Builds a load-more footer for the refresh layout: a centred title with a small spinner to its
 * left, laid out in code and styled from the ClassicsFooter attributes. The layout drives it
 * through the RefreshFooter callbacks. onStateChanged swaps the title text, onStartAnimator starts
 * the spinner, and onFinish stops and hides it and returns the delay the layout should wait. The
 * noMoreData flag, set through setNoMoreData, gates these callbacks so the no-more-data label and
 * the hidden spinner stay in place. The chained setters restyle the footer at any time. A non-null
 * progressDrawable marks that the built-in drawable is in use, and the image setters clear it.
 */
package com.evmeto.livesdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.livesdk.base.api.bean.RefreshState;
import com.evmeto.livesdk.base.api.bean.SpinnerStyle;
import com.evmeto.livesdk.base.internal.ProgressDrawable;
import com.evmeto.livesdk.listener.RefreshFooter;
import com.evmeto.livesdk.listener.RefreshKernel;

public class DYPullFooter extends RelativeLayout implements RefreshFooter {
    /**
     * Labels are static and shared by all footers. Each is read whenever a state change sets the
     * title, so reassigning one changes the text of every footer from then on.
     */
    public static String pullToLoadText = "上拉加载更多";
    public static String releaseToLoadText = "释放立即加载";
    public static String loadingText = "正在加载更多数据...";
    public static String refreshingText = "正在刷新...";
    public static String noMoreDataText = "没有更多数据了";
    /**
     * Title size in sp, used only when the srlTextSizeTitle attribute is absent.
     */
    public static int titleTextSize = 12;
    protected SpinnerStyle spinnerStyle = SpinnerStyle.Translate;
    protected TextView titleText;
    protected ImageView progressView;
    protected ProgressDrawable progressDrawable;
    /**
     * The boxed colours stay null until set. primaryColorValue holds the same primary colour as an
     * int, is 0 until set, and is what onInitialized hands to the kernel.
     */
    protected Integer accentColor;
    protected Integer primaryColor;
    protected int primaryColorValue;
    /**
     * Returned by onFinish; srlFinishDuration or setFinishDuration can change it.
     */
    protected int finishDuration = 500;
    /**
     * Null until onInitialized, and the setters that notify the kernel skip that step while it is
     * null.
     */
    protected RefreshKernel refreshKernel;
    /**
     * Vertical padding remembered by initView, so onMeasure can restore it after zeroing it for an
     * exact height.
     */
    protected int footerPaddingTop = 20;
    protected int footerPaddingBottom = 20;
    /**
     * True after setNoMoreData(true). While it is set, the state and animation callbacks leave the
     * title and spinner untouched.
     */
    protected boolean noMoreData = false;


    public DYPullFooter(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public DYPullFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public DYPullFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        DYDensityUtils refreshUtils = new DYDensityUtils();

        this.setBackgroundColor(Color.parseColor("#ffffff"));

        this.titleText = new TextView(context);
        // The fixed id lets the spinner's LEFT_OF rule below anchor to the title.
        this.titleText.setId(android.R.id.widget_frame);
        this.titleText.setTextColor(Color.parseColor("#000000"));
        this.titleText.setText(pullToLoadText);
        RelativeLayout.LayoutParams lpHeaderText = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpHeaderText.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(titleText, lpHeaderText);

        ImageView IVProgress = this.progressView = new ImageView(context);
        LayoutParams lpProgress = new RelativeLayout.LayoutParams(DYDensityUtils.dp2px(14), DYDensityUtils.dp2px(14));
        // The spinner sits beside the centred title.
        lpProgress.addRule(RelativeLayout.CENTER_VERTICAL);
        lpProgress.addRule(RelativeLayout.LEFT_OF, android.R.id.widget_frame);
        // A view keeps one property animator, so this linear interpolator also governs the long
        // rotation started in onStartAnimator and keeps its speed steady.
        IVProgress.animate().setInterpolator(new LinearInterpolator());
        this.addView(progressView, lpProgress);

        // With null attrs, as from the one-argument constructor, hasValue is false for every
        // attribute and each default below holds.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClassicsFooter);
        // Changing lpProgress after addView still takes effect, because the spinner holds this
        // same params object and no layout pass has run yet.
        lpProgress.rightMargin = ta.getDimensionPixelSize(R.styleable.ClassicsFooter_srlDrawableMarginRight, DYDensityUtils.dp2px(10));
        lpProgress.width = ta.getLayoutDimension(R.styleable.ClassicsHeader_srlDrawableProgressSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(R.styleable.ClassicsHeader_srlDrawableProgressSize, lpProgress.height);
        lpProgress.width = ta.getLayoutDimension(R.styleable.ClassicsHeader_srlDrawableSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(R.styleable.ClassicsHeader_srlDrawableSize, lpProgress.height);

        finishDuration = ta.getInt(R.styleable.ClassicsFooter_srlFinishDuration, finishDuration);
        // The attribute stores an enum ordinal, which is mapped back through
        // SpinnerStyle.values(). Without the attribute, the current ordinal keeps Translate.
        spinnerStyle = SpinnerStyle.values()[ta.getInt(R.styleable.ClassicsFooter_srlClassicsSpinnerStyle, spinnerStyle.ordinal())];

        // A custom drawable leaves progressDrawable null, which later sends start and stop through
        // the Animatable or rotation path instead of the built-in drawable.
        if (ta.hasValue(R.styleable.ClassicsFooter_srlDrawableProgress)) {
            IVProgress.setImageDrawable(ta.getDrawable(R.styleable.ClassicsFooter_srlDrawableProgress));
        } else {
            progressDrawable = new ProgressDrawable();
            progressDrawable.setColor(Color.parseColor("#000000"));
            IVProgress.setImageDrawable(progressDrawable);
        }

        if (ta.hasValue(R.styleable.ClassicsFooter_srlTextSizeTitle)) {
            // The attribute is a dimension applied in pixels, falling back to 16dp. Otherwise
            // titleTextSize is applied in sp.
            this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.ClassicsFooter_srlTextSizeTitle, DYDensityUtils.dp2px(16)));
        } else {
            this.titleText.setTextSize(titleTextSize);
        }
        // Colours go through the public setters, so the accent also tints the built-in drawable
        // created above. That is why this step comes after the drawable setup.
        if (ta.hasValue(R.styleable.ClassicsFooter_srlPrimaryColor)) {
            this.setPrimaryColor(ta.getColor(R.styleable.ClassicsFooter_srlPrimaryColor, 0));
        }
        if (ta.hasValue(R.styleable.ClassicsFooter_srlAccentColor)) {
            this.setAccentColor(ta.getColor(R.styleable.ClassicsFooter_srlAccentColor, 0));
        }
        ta.recycle();

        // A side with zero padding gets 20dp, a non-zero side is kept, and both final values are
        // saved for onMeasure. For example, top 0 and bottom 8px give top 20dp and bottom 8px.
        if (this.getPaddingTop() == 0) {
            if (this.getPaddingBottom() == 0) {
                this.setPadding(this.getPaddingLeft(), footerPaddingTop = DYDensityUtils.dp2px(20), this.getPaddingRight(), footerPaddingBottom = DYDensityUtils.dp2px(20));
            } else {
                this.setPadding(this.getPaddingLeft(), footerPaddingTop = DYDensityUtils.dp2px(20), this.getPaddingRight(), footerPaddingBottom = this.getPaddingBottom());
            }
        } else if (this.getPaddingBottom() == 0) {
            this.setPadding(this.getPaddingLeft(), footerPaddingTop = this.getPaddingTop(), this.getPaddingRight(), footerPaddingBottom = DYDensityUtils.dp2px(20));
        } else {
            footerPaddingTop = this.getPaddingTop();
            footerPaddingBottom = this.getPaddingBottom();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact height leaves no room for padding, so padding is dropped and the content
        // centres in that height. Any other mode restores the saved values, which an earlier exact
        // pass would otherwise have lost.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            this.setPadding(this.getPaddingLeft(), 0, this.getPaddingRight(), 0);
        } else {
            this.setPadding(this.getPaddingLeft(), footerPaddingTop, this.getPaddingRight(), footerPaddingBottom);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {
        refreshKernel = kernel;
        // Pushes the stored primary colour, 0 if none was set, to the kernel once the kernel is
        // available.
        refreshKernel.setHeaderInset(this, primaryColorValue);
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int extendHeight) {
        // With no more data, the spinner stays hidden and nothing animates.
        if (!noMoreData) {
            progressView.setVisibility(VISIBLE);
            if (progressDrawable != null) {
                progressDrawable.start();
            } else {
                // A custom image that animates itself is started, and a static image is spun
                // instead.
                Drawable drawable = progressView.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                } else {
                    // 36000 degrees over 100000 ms is 100 turns in 100 seconds, one turn per
                    // second.
                    progressView.animate().rotation(36000).setDuration(100000);
                }
            }
        }
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        if (!noMoreData) {
            if (progressDrawable != null) {
                progressDrawable.stop();
            } else {
                // For a custom image, the spin is undone by animating the rotation back to 0 over
                // 300 ms.
                progressView.animate().rotation(0).setDuration(300);
            }
            progressView.setVisibility(GONE);
        }
        // The layout is told how long to wait before finishing, whatever the value of success.
        return finishDuration;
    }

    @Override
    @Deprecated
    public void setPrimaryColors(int... colors) {
        // Only the FixedBehind style takes colours from here; other styles ignore the call.
        if (spinnerStyle == SpinnerStyle.FixedBehind) {
            if (colors.length > 0) {
                // A bitmap background is kept rather than replaced with the colour.
                if (!(getBackground() instanceof BitmapDrawable)) {
                    setPrimaryColor(colors[0]);
                }
                if (colors.length > 1) {
                    setAccentColor(colors[1]);
                } else {
                    // Without a second colour, the accent contrasts with the first. Opaque white
                    // 0xffffffff gets grey 0xff666666, and any other colour gets white.
                    setAccentColor(colors[0] == 0xffffffff ? 0xff666666 : 0xffffffff);
                }
            }
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Acts only on a change, so repeated calls do not reset the label. The spinner is stopped
        // and hidden whichever way the flag flips, and the method always reports true.
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            if (noMoreData) {
                titleText.setText(noMoreDataText);
            } else {
                titleText.setText(pullToLoadText);
            }
            if (progressDrawable != null) {
                progressDrawable.stop();
            } else {
                progressView.animate().rotation(0).setDuration(300);
            }
            progressView.setVisibility(GONE);
        }
        return true;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return spinnerStyle;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        if (!noMoreData) {
            // None makes the spinner visible again and falls through to PullUpToLoad, which
            // restores the pull label.
            switch (newState) {
                case None:
                    progressView.setVisibility(View.VISIBLE);
                case PullUpToLoad:
                    titleText.setText(pullToLoadText);
                    break;
                case Loading:
                case LoadReleased:
                    titleText.setText(loadingText);
                    break;
                case ReleaseToLoad:
                    titleText.setText(releaseToLoadText);
                    break;
                // While the header refreshes, the footer hides its spinner and shows the
                // refreshing label.
                case Refreshing:
                    titleText.setText(refreshingText);
                    progressView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onPulling(float percent, int offset, int extendHeight) {

    }

    @Override
    public void onLoadingStart(RefreshLayout layout, int height, int extendHeight) {

    }

    @Override
    public void onReleased(boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {

    }
    /**
     * 设置 加载动画图片
     *
     * @param bitmap 图片
     */
    public DYPullFooter setProgressBitmap(Bitmap bitmap) {
        // Clearing progressDrawable hands animation to the custom image and stops setAccentColor
        // from tinting the spinner. The other two image setters below do the same.
        progressDrawable = null;
        progressView.setImageBitmap(bitmap);
        return this;
    }

    /**
     * 设置 加载动画图片
     *
     * @param drawable 图片
     */
    public DYPullFooter setProgressDrawable(Drawable drawable) {
        progressDrawable = null;
        progressView.setImageDrawable(drawable);
        return this;
    }

    /**
     * 设置 加载动画图片
     *
     * @param resId 图片资源文件
     */
    public DYPullFooter setProgressResource(int resId) {
        progressDrawable = null;
        progressView.setImageResource(resId);
        return this;
    }

    /**
     * 设置 完成动作延迟
     *
     * @param delay 完成动作延迟
     */
    public DYPullFooter setFinishDuration(int delay) {
        finishDuration = delay;
        return this;
    }

    /**
     * 设置 Footer 主题颜色
     *
     * @param primaryColor 主题颜色
     */
    public DYPullFooter setPrimaryColor(int primaryColor) {
        // onInitialized sends the int copy. Before a kernel exists, the colour is only stored.
        this.primaryColorValue = this.primaryColor = primaryColor;
        if (refreshKernel != null) {
            refreshKernel.setHeaderInset(this, this.primaryColor);
        }
        return this;
    }

    /**
     * 设置 Footer 主题颜色
     *
     * @param colorId 资源文件
     */
    public DYPullFooter setPrimaryColorRes(int colorId) {
        return setPrimaryColor(ContextCompat.getColor(getContext(), colorId));
    }

    /**
     * 设置 Footer 第二主题颜色
     *
     * @param colorId 资源文件
     */
    public DYPullFooter setAccentColorRes(int colorId) {
        return setAccentColor(ContextCompat.getColor(getContext(), colorId));
    }

    /**
     * 设置 Footer 第二主题颜色
     *
     * @param accentColor 主题颜色
     */
    public DYPullFooter setAccentColor(int accentColor) {
        // The title always takes the accent, and the spinner takes it only while the built-in
        // drawable is in use.
        this.accentColor = accentColor;
        this.titleText.setTextColor(accentColor);
        if (progressDrawable != null) {
            progressDrawable.setColor(accentColor);
        }
        return this;
    }

    /**
     * 设置 指示器样式
     *
     * @param spinnerStyle 样式
     */
    public DYPullFooter setSpinnerStyle(SpinnerStyle spinnerStyle) {
        this.spinnerStyle = spinnerStyle;
        return this;
    }

    /**
     * 设置 标题文本尺寸 （单位 sp）
     *
     * @param size 尺寸
     */
    public DYPullFooter setTitleTextSize(float size) {
        this.titleText.setTextSize(size);
        if (this.refreshKernel != null) {
            // Registers this view with the kernel again after the size change.
            this.refreshKernel.setRefreshHeader(this);
        }
        return this;
    }

    /**
     * 设置 标题文本尺寸 （单位 sp、px）
     *
     * @param unit 单位
     * @param size 尺寸
     */
    public DYPullFooter setTitleTextSize(int unit, float size) {
        this.titleText.setTextSize(unit, size);
        if (this.refreshKernel != null) {
            this.refreshKernel.setRefreshHeader(this);
        }
        return this;
    }

    /**
     * 设置 控件与右边间距
     *
     * @param dp 间距
     */
    public DYPullFooter setProgressMarginRightDp(float dp) {
        return setProgressMarginRight(DYDensityUtils.dp2px(dp));
    }

    /**
     * 设置 控件与右边间距
     *
     * @param px 间距
     */
    public DYPullFooter setProgressMarginRight(int px) {
        // The cast holds because initView added the spinner with RelativeLayout params, which
        // carry margins.
        ViewGroup.MarginLayoutParams lpArrow = (ViewGroup.MarginLayoutParams) progressView.getLayoutParams();
        lpArrow.rightMargin = px;
        progressView.setLayoutParams(lpArrow);
        return this;
    }

    /**
     * 设置 控件尺寸
     *
     * @param dp dp
     */
    public DYPullFooter setProgressSizeDp(float dp) {
        return setProgressSizePx(DYDensityUtils.dp2px(dp));
    }

    /**
     * 设置 控件尺寸
     *
     * @param px px
     */
    public DYPullFooter setProgressSizePx(int px) {
        // Width and height are set together, which keeps the spinner square.
        ViewGroup.LayoutParams lpArrow = progressView.getLayoutParams();
        lpArrow.width = px;
        lpArrow.height = px;
        progressView.setLayoutParams(lpArrow);
        return this;
    }

    /**
     * 设置 图标尺寸
     *
     * @param dp dp
     */
    public DYPullFooter setProgressIconSizeDp(float dp) {
        return setProgressIconSizePx(DYDensityUtils.dp2px(dp));
    }

    /**
     * 设置 图标尺寸
     *
     * @param px px
     */
    public DYPullFooter setProgressIconSizePx(int px) {
        // Same square resize of the whole spinner view as setProgressSizePx.
        ViewGroup.LayoutParams lpArrow = progressView.getLayoutParams();
        lpArrow.width = px;
        lpArrow.height = px;
        progressView.setLayoutParams(lpArrow);
        return this;
    }

    /**
     * 获取标题文本
     */
    public TextView getTitleText() {
        return titleText;
    }

    /**
     * 获取进度视图
     */
    public ImageView getProgressView() {
        return progressView;
    }
}
