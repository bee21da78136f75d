/*
 * Implements a compact floating entrance made of a login header and a start-live view. The start
 * view receives a LoadingController that shows an overlay with a message and blocks clicks on both
 * children, or hides it and unblocks them. On attach the window is sized to 288×145 dp and centred
 * on screen, and resetState clears loading and the header on the UI thread.
 */
package com.evmeto.livesdk.floatUI.planB;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.lib.utils.DYWindowUtils;
import com.evmeto.livesdk.view.LoginHeaderView;
import com.evmeto.livesdk.view.StartLiveView;

public class FloatEntranceViewSmall extends FloatBaseView {


    private LoginHeaderView loginHeader;
    private StartLiveView startLiveView;

    private FrameLayout loadingContainer;

    /**
     * Handed to StartLiveView so it can block and unblock this whole panel around its own work.
     */
    public interface LoadingController{
        void showLoading(String title);

        void hideLoading();
    }

    private LoadingController loadingController;

    public FloatEntranceViewSmall(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_main_frame_small,this);
        loginHeader = findViewById(R.id.lhv_header);
        startLiveView = findViewById(R.id.start_live_view);
        loadingContainer = findViewById(R.id.loading_container);
        loadingController = new LoadingController() {
            @Override
            public void showLoading(String title) {
                loadingContainer.setVisibility(VISIBLE);
                TextView loadingText = loadingContainer.findViewById(R.id.tv_msg);
                loadingText.setText(title);
                loginHeader.setClickAble(false);
                startLiveView.setClickAble(false);
            }

            @Override
            public void hideLoading() {
                loadingContainer.setVisibility(GONE);
                loginHeader.setClickAble(true);
                startLiveView.setClickAble(true);
            }
        };
        startLiveView.setLoadingController(loadingController);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Centring example: a 1080 px wide screen at density 3 makes 288 dp = 864 px, so x = (1080
        // − 864) / 2 = 108.
        layoutParams.x = (DYWindowUtils.getScreenWidth() - DYDensityUtils.dip2px(288.0F)) / 2;
        layoutParams.y = (DYWindowUtils.getScreenHeight() - DYDensityUtils.dip2px(145.0F)) / 2;
        updateViewSize(DYDensityUtils.dip2px(288.0F),DYDensityUtils.dip2px(145.0F));
    }

    @Override
    public void resetState() {
        // Posting queues the work on the view's UI thread, so resetState can be called from
        // another thread.
        post(new Runnable() {
            @Override
            public void run() {
                loadingController.hideLoading();
                loginHeader.reset();
            }
        });

    }

}
