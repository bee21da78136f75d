/*
 * Shows the end-of-live summary inside the floating UI: live time, peak heat, new follows and new
 * gifts, or a single closing message in place of those figures. The constructor inflates the
 * layout into this view, then binds its widgets and two buttons, both of which hide the END tag
 * through FloatUIManager. setCloseInfo fills the figures from a feedback bean and falls back to
 * zeros when none is given.
 */
package com.evmeto.livesdk.floatUI.planB;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.livesdk.base.api.bean.LiveFeedbackBean;
import com.evmeto.livesdk.floatUI.FloatUIManager;
import com.evmeto.livesdk.i.IFloatUI;
import com.evmeto.livesdk.utils.LogUtil;

public class FloatEndView extends FloatBaseView {

    private TextView liveTimeView;

    private TextView mostHotDegreeView;

    private TextView newFollowNumberView;

    private TextView newPresentNumberView;

    private View dataLayout;

    private TextView endingMsgView;

    public FloatEndView(Context context) {
        super(context);

        // Passing this as the root attaches the inflated layout as children of this view.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_end_live_frame, this);
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        liveTimeView = rootView.findViewById(R.id.liveTimeContent);
        mostHotDegreeView = rootView.findViewById(R.id.liveMostHotDegree);
        newFollowNumberView = rootView.findViewById(R.id.newFollowNumber);
        newPresentNumberView = rootView.findViewById(R.id.newPresentNumber);
        dataLayout = rootView.findViewById(R.id.dataLayout);
        endingMsgView = rootView.findViewById(R.id.tv_ending_msg);

        // 点击返回首页
        rootView.findViewById(R.id.returnMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The END tag is hidden before returnMain is called; the close button below only
                // hides it.
                FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.END);
                FloatUIManager.getInstance().returnMain();
            }
        });
        // 干掉自己
        rootView.findViewById(R.id.close).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.END);

            }
        });

    }

    /**
     * A null or empty message is ignored and leaves the figures layout as it is; otherwise the
     * figures are hidden and replaced by the message in dark gray.
     */
    public void setEndingMsg(String msg){
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        dataLayout.setVisibility(View.GONE);
        endingMsgView.setVisibility(View.VISIBLE);
        endingMsgView.setText(msg);
        endingMsgView.setTextColor(Color.parseColor("#333333"));
    }

    public void setCloseInfo(final LiveFeedbackBean feedback) {
        if (feedback != null) {
            // The success path posts with a 100 ms delay and the failure path posts without delay;
            // both change the text views through View posting, not directly in this call.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.error("关播信息成功返回时，post到UI里执行了");
                    LogUtil.error("liveTime：" + feedback.livelong);
                    LogUtil.error("mostHot：" + feedback.maxHotValue);
                    LogUtil.error("newSharks：" + feedback.newShark);
                    LogUtil.error("newFollows：" + feedback.newFollow);

                    liveTimeView.setText(feedback.livelong);
                    mostHotDegreeView.setText(feedback.maxHotValue);
                    newPresentNumberView.setText(feedback.newShark);
                    // newFollow goes through String.valueOf, while the other fields are passed to
                    // setText as they are.
                    newFollowNumberView.setText(String.valueOf(feedback.newFollow));
                }
            }, 100);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.error("关播信息失败返回时，post到UI里执行了！！！");
                    liveTimeView.setText("00:00:00");
                    mostHotDegreeView.setText("0");
                    newPresentNumberView.setText("0");
                    newFollowNumberView.setText("0");
                }
            });
        }
    }


    @Override
    public void resetState() {

    }

    @Override
    public boolean canDismiss() {
        // This view can always be dismissed, and resetState has no state to clear.
        return true;
    }
}
