/*
 * Binds the header row that gates going live on an agreement checkbox. Checking the box enables
 * the start-live button; the checked state and clicks on the button are passed to an
 * IFloatEntranceCallback. Views and listeners are set up once in initViews, and bind does nothing,
 * so the row shows no per-item data.
 */
package com.evmeto.livesdk.floatUI.items;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.livesdk.floatUI.IFloatEntranceCallback;
import com.evmeto.livesdk.floatUI.listwheel.AbsHolder;
import com.evmeto.livesdk.floatUI.listwheel.AbsItem;
import com.evmeto.livesdk.floatUI.listwheel.AbsListener;
import com.evmeto.livesdk.utils.TempUtil;

public class EntranceHeaderHolder extends AbsHolder implements View.OnClickListener {

    private IFloatEntranceCallback callback;
    private CheckBox protocolCheckBox;
    private TextView startLiveButton;
    private TextView agreementView;

    /**
     * Leaves callback null; both handlers check for that, so the checkbox then only toggles the
     * button's enabled state.
     */
    public EntranceHeaderHolder(Context context, View view) {
        super(context, view);
    }

    public EntranceHeaderHolder(Context context, View rootView, AbsListener listener, IFloatEntranceCallback callback) {
        super(context, rootView, listener);
        this.callback = callback;
    }

    public EntranceHeaderHolder(Context context, View rootView, IFloatEntranceCallback callback) {
        super(context, rootView);
        this.callback = callback;
    }

    @Override
    public void bind(AbsItem item, int pos) {

    }

    @Override
    public void initViews() {
        // super.initViews() sets the initialized flag, so the adapter does not call initViews
        // again for this holder.
        super.initViews();
        protocolCheckBox  = rootView.findViewById(R.id.cb_protocol);
        // CheckBox is a TextView, so LinkMovementMethod makes clickable spans in its own text
        // respond to taps.
        protocolCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        // The listener reads startLiveButton, which is assigned a few lines later. This works
        // because the listener runs only on a later change, not when it is set.
        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startLiveButton.setEnabled(true);
                } else {
                    startLiveButton.setEnabled(false);
                }
                if (callback != null) {
                    callback.onAgreementCheckedChanged(isChecked);
                }
            }
        });
        startLiveButton = rootView.findViewById(R.id.startLive);
        startLiveButton.setOnClickListener(this);

        agreementView = rootView.findViewById(R.id.tv_agreement);
        agreementView.setText(TempUtil.createAgreementSpannable());
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        // A fully transparent highlight keeps a tapped link from drawing a colored background.
        agreementView.setHighlightColor(0x00000000);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_main_frame_header;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() ==  R.id.startLive) {
            if (callback != null) {
                callback.onStartLiveClick();
            }
        }
    }
}
