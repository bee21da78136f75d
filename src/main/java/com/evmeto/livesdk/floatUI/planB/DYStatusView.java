/*
 * A FrameLayout that switches among a loading, an error and an empty state, each held in a
 * ViewStub that is inflated the first time it is shown. Each show method makes the whole view
 * visible, hides whichever of the other two states exist, inflates its own state if needed and
 * shows it. Each hide method hides the whole view along with its state. Empty text and icon
 * resources set before the empty state exists are stored and applied when it is inflated. Tapping
 * the error button hides the error state and calls the registered retry listener.
 */
package com.evmeto.livesdk.floatUI.planB;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.utils.DYNetUtils;

public class DYStatusView extends FrameLayout implements View.OnClickListener {

    private View loadingView;
    private View errorView;
    private View emptyView;

    private ImageView loadingImage;
    private TextView emptyMessage;
    private TextView emptyButton;
    private ImageView emptyIcon;

    private int emptyIconRes;
    private int emptyTextRes;

    private AnimationDrawable loadingAnimation;
    private View errorButton;
    private ErrorEventListener errorListener;
    private boolean networkAvailable = true;
    private TextView errorTipText;
    private TextView errorMoreText;

    public DYStatusView(Context context) {
        super(context);
        initView();
    }

    public DYStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DYStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void onClick(View v) {
        // Only the retry button does anything. Taps on the three state containers reach this
        // method but have no effect.
        if (v.getId() == R.id.buttonError) {
            // The error is hidden before onRetry runs, so a listener that calls showLoading or
            // showError again is not undone by this hide.
            hideError();
            if (errorListener != null)
                errorListener.onRetry();
        } else if (v.getId() == R.id.loading_view) {

        } else if (v.getId() == R.id.error_view) {

        } else if (v.getId() == R.id.empty_view) {

        }
    }

    public void setErrorListener(ErrorEventListener mErrorListener) {
        this.errorListener = mErrorListener;
    }


    /**
     * Stores the resource ids so initEmptyView can apply them if the empty state is not inflated
     * yet. If it already is, the views are updated at once.
     */
    public void setEmptyContent(int emptyText, int emptyIconRes) {
        this.emptyIconRes = emptyIconRes;
        this.emptyTextRes = emptyText;

        if (emptyIcon != null) {
            emptyIcon.setImageResource(emptyIconRes);
        }
        if (emptyMessage != null) {
            emptyMessage.setText(emptyText);
        }
    }

    /**
     * Takes effect only after showEmpty has inflated the empty state; before that the call is
     * ignored. The message is parsed as HTML.
     */
    public void setEmptyMessage(String msg, OnClickListener listener) {
        if (emptyMessage != null) {
            emptyMessage.setVisibility(VISIBLE);
            emptyMessage.setText(Html.fromHtml(msg));
            emptyMessage.setOnClickListener(listener);
        }
    }

    /**
     * Ignored before the empty state is inflated. Inflation hides the button, so this is where it
     * becomes visible.
     */
    public void setEmptyBtnText(String text) {
        if (emptyButton != null) {
            emptyButton.setVisibility(VISIBLE);
            emptyButton.setText(text);
        }
    }

    private void initView() {
        // Inflates the container layout into this view. The three state views stay as ViewStubs
        // until they are first shown.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_state, this);
    }

    public void showLoading() {
        setVisibility(VISIBLE);

        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }

        if (errorView != null) {
            errorView.setVisibility(GONE);
        }

        // loadingAnimation is assigned together with loadingView, so it is non-null from here on.
        if (loadingView == null) {
            initLoadingView();
        }

        loadingView.setVisibility(VISIBLE);
        loadingAnimation.start();
    }

    public void hideLoading() {
        // Hides the whole status view, not only the loading state.
        setVisibility(GONE);
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
            loadingAnimation.stop();
        }
    }

    public void showError() {

        setVisibility(VISIBLE);

        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }

        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }

        if (errorView == null) {
            initErrorView();
        }

        errorView.setVisibility(VISIBLE);

        if (errorTipText == null) {
            errorTipText = errorView.findViewById(R.id.empty_view_error_tip_tv);
        }
        // Rechecked on every showError. With a network, the generic tip is shown; without one, the
        // network-unavailable text is shown.
        networkAvailable = DYNetUtils.isNetworkAvailable();
        if (errorTipText != null) {
            errorTipText.setText(networkAvailable ? R.string.empty_view_114_tip : R.string.empty_view_network_is_unavailable);
        }

        if (errorMoreText != null) {
            errorMoreText.setText(networkAvailable ? R.string.empty_view_114_more : R.string.empty_view_net_unavailable_more);
        }
    }

    public void hideError() {
        setVisibility(GONE);
        if (errorView != null) {
            errorView.setVisibility(GONE);
        }
    }

    public void showEmpty() {

        setVisibility(VISIBLE);

        if (errorView != null) {
            errorView.setVisibility(GONE);
        }

        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }

        // Inflation replaces the stub in the hierarchy, so the null check keeps it from being
        // inflated twice.
        if (emptyView == null) {
            initEmptyView();
        }

        emptyView.setVisibility(VISIBLE);
    }

    public void hideEmpty() {
        setVisibility(GONE);

        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
    }

    private void placeholder() {
    }

    private void initLoadingView() {
        ViewStub loadingViewStub = ((ViewStub) findViewById(R.id.loading_view));
        loadingView = loadingViewStub.inflate();

        loadingImage = findViewById(R.id.imageViewLoading);
        loadingImage.setImageResource(R.drawable.load_anim);

        // The cast relies on load_anim being a frame-animation drawable.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadingView.setOnClickListener(this);
    }

    private void initErrorView() {
        ViewStub errorStub = findViewById(R.id.error_view);
        errorView = errorStub.inflate();

        errorButton = findViewById(R.id.buttonError);
        errorButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
    }

    private void initEmptyView() {
        ViewStub emptyStub = findViewById(R.id.empty_view);
        emptyView = emptyStub.inflate();

        emptyIcon = findViewById(R.id.empty_icon);
        emptyButton = findViewById(R.id.buttonEmpty);
        emptyMessage = findViewById(R.id.textViewMessage);
        emptyButton.setVisibility(GONE);

        emptyView.setOnClickListener(this);

        // Zero means setEmptyContent was not called, so the layout's own text and icon are kept.
        if (emptyTextRes != 0) {
            emptyMessage.setText(emptyTextRes);
        }

        if (emptyIconRes != 0) {
            emptyIcon.setImageResource(emptyIconRes);
        }
    }

    /**
     * Called after the user taps the retry button, once the error state has been hidden.
     */
    public interface ErrorEventListener {
        void onRetry();
    }
}
