/*
 * A floating confirmation for ending the live broadcast, built on FloatBaseView so it can be
 * dragged. The yes button ends the live session and notifies the anchor-state callback. It then
 * shows a loading overlay with both buttons disabled and requests the close feedback, which
 * replaces this view. When a custom push stream is in use, it also calls the close-live API and
 * only logs the result. The no button hides this view and shows the living view again. resetState
 * hides the overlay and re-enables the buttons.
 */
package com.evmeto.livesdk.floatUI.planB;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.livesdk.DouyuLiveSDK;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.SDKHostAPI;
import com.evmeto.livesdk.eventcallback.agent.DyAnchorStateCallbackAgent;
import com.evmeto.livesdk.floatUI.FloatUIManager;
import com.evmeto.livesdk.i.IFloatUI;
import com.evmeto.livesdk.streamer.IKernelApi;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;

public class FloatCloseConfirm  extends FloatBaseView {
    private static final String TAG = "FloatCloseConfirm";
    private TextView yesButton;
    private TextView noButton;
    private TextView closeText;
    private FrameLayout loadingContainer;

    public FloatCloseConfirm(Context context) {
        super(context);
        // Inflates the layout and wires the buttons.
        inflateViews();
    }

    private void inflateViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_close_confirm, this);
        yesButton = view.findViewById(R.id.yes);
        noButton = view.findViewById(R.id.no);
        closeText = view.findViewById(R.id.close_text);
        closeText.setTextColor(Color.parseColor("#333333"));
        // The no button also feeds its touches to the drag handling, so the window can be dragged
        // from it.
        noButton.setOnTouchListener(this);
        yesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatUIManager.getInstance().endLive();
                DyAnchorStateCallbackAgent.getInstance().onAnchorEndBroadCast();
                showLoadingMessage("正在关闭直播...");
                loadingContainer.setVisibility(View.VISIBLE);
                // The feedback request hides this view and shows the feedback view, with either
                // the error message or the returned bean.
                getCloseInfo();
                if (DouyuLiveSDK.getInstance().isCustomPushStream()) {
                    // Only runs for custom push streams. The result is just logged and does not
                    // change the UI.
                    ServiceGenerator.createService(IKernelApi.class).closeLive(SDKHostAPI.API_HOST, UserInfoManager.getInstance().getCacheKey(), 1).subscribe(new APISubscriber() {
                        @Override
                        public void onNext(Object o) {
                            handleResponse((String) o);
                        }

                        public void handleResponse(String response) {

                            Log.d(TAG, "onNext: " + response);
                        }

                        @Override
                        protected void onError(int code, String message, Throwable throwable) {
                            Log.d(TAG, "onError: " + code + "---message:" + message + "t:");
                        }
                    });
                }

            }
        });

        noButton.setOnTouchListener(this);
        noButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the living view without ending the broadcast.
                FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.ENDCONFIRM);
                FloatUIManager.getInstance().showTag(IFloatUI.FloatTag.LIVING);
            }
        });
        // Assigned after the listeners are set; they read it only when clicked, by which time it
        // is set.
        loadingContainer = view.findViewById(R.id.loading_container);
    }
    private void showLoadingMessage(String message) {
        // An empty message keeps the text already in the layout. The overlay still shows, and both
        // buttons are disabled so a second close cannot start.
        if (!TextUtils.isEmpty(message)) {
            TextView textView = loadingContainer.findViewById(R.id.tv_msg);
            textView.setText(message);
            textView.setTextColor(Color.parseColor("#ffffff"));
        }
        loadingContainer.setVisibility(View.VISIBLE);

        yesButton.setEnabled(false);
        noButton.setEnabled(false);
    }

    private void hideLoading() {
        // Undoes showLoadingMessage by hiding the overlay and re-enabling both buttons.
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);

            yesButton.setEnabled(true);
            noButton.setEnabled(true);
        }
    }

    @Override
    public void resetState() {
        // Clears the loading state so the view works again the next time it is shown.
        hideLoading();
    }

    @Override
    public boolean canDismiss() {
        return true;
    }
}
