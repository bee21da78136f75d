/*
 * Shows the start-broadcast header, made of an agreement checkbox, a linked agreement text and a
 * start button. Ticking the checkbox enables the button. A click is refused while the player
 * floating view is on screen. Otherwise it fetches the current user and, depending on the identity
 * status, either starts DouyuLiveService or hides the main floating window and opens verification.
 * The optional loading controller is shown once the user request is subscribed and hidden on
 * error, so it must be set before the button is clicked to take part.
 */
package com.evmeto.livesdk.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.livesdk.DouyuLiveService;
import com.evmeto.livesdk.base.api.bean.UserBean;
import com.evmeto.livesdk.eventcallback.agent.DyAnchorStateCallbackAgent;
import com.evmeto.livesdk.floatUI.FloatUIManager;
import com.evmeto.livesdk.floatUI.planB.FloatBaseView;
import com.evmeto.livesdk.floatUI.planB.FloatEntranceViewSmall;
import com.evmeto.livesdk.i.IFloatUI;
import com.evmeto.livesdk.utils.AuthUtil;
import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.livesdk.utils.TempUtil;
import com.evmeto.livesdk.utils.ToastUtils;
import com.evmeto.livesdk.verify.VerifyContainerActivity;
import com.evmeto.sdk.net.callback.APISubscriber;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class StartLiveView extends ConstraintLayout implements View.OnClickListener {

    private TextView      startLiveButton;
    private CheckBox      protocolCheckBox;
    private TextView      agreementText;
    /**
     * Optional; every use is null-checked, so leaving it unset only skips the loading indicator.
     */
    private FloatEntranceViewSmall.LoadingController loadingController;

    public void setLoadingController(final FloatEntranceViewSmall.LoadingController loadingController) {
        this.loadingController = loadingController;
    }

    public StartLiveView(Context context) {
        this(context, null);
    }

    public StartLiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StartLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById calls must come after it.
        LayoutInflater.from(context).inflate(R.layout.item_main_frame_header, this);
        protocolCheckBox = findViewById(R.id.cb_protocol);
        agreementText = findViewById(R.id.tv_agreement);
        startLiveButton = findViewById(R.id.startLive);
        initViews();
    }

    private void initViews() {
        agreementText.setText(TempUtil.createAgreementSpannable());
        // Without LinkMovementMethod the clickable spans in the agreement text would not receive
        // taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps a tapped link from being painted with a selection
        // background.
        agreementText.setHighlightColor(Color.TRANSPARENT);
        // CheckBox is a TextView, so this also lets link spans in its own label respond to taps.
        protocolCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The button's enabled state follows the checkbox: checked enables it and
                // unchecked disables it.
                if (isChecked) {
                    startLiveButton.setEnabled(true);
                } else {
                    //未勾选
                    startLiveButton.setEnabled(false);
                }
            }
        });
        startLiveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Starting a broadcast is refused with a toast while the player floating view counts as
        // visible.
        if (isPlayerVisible()) {
            ToastUtils.showToast("请关闭直播后再开播");
        } else {
            startLive();
        }
    }

    private void startLive() {
        //通知回调
        DyAnchorStateCallbackAgent.getInstance().onStartBroadClick();
        LogUtil.debug("点击主界面悬浮窗-一键开播");
        // Checked again here because setClickAble(true) can enable the button while the box is
        // unticked.
        if (protocolCheckBox.isChecked()) {
            // The filter passes the user on only when ident_status is "2". Any other status makes
            // the stream complete without onNext, so the live service is not started.
            AuthUtil.fetchCurrentUser().filter(new Func1<UserBean, Boolean>() {
                @Override
                public Boolean call(UserBean bean) {
                    //认证完成
                    if ("2".equals(bean.ident_status)) {
                        return true;
                    }
                    // The hide is posted to the main thread because the filter runs on whatever
                    // thread the user request emits on.
                    Observable.just(true).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.MAIN);
                        }
                    });
                    // Verification is opened and false is returned, so the subscriber then
                    // receives completion with no user.
                    VerifyContainerActivity.launch();
                    return false;
                }
            }).subscribe(new APISubscriber<UserBean>() {
                @Override
                protected void onError(int code, String desc, Throwable throwable) {
                    // The error path logs the code and description, shows a toast and hides the
                    // loading indicator. The main floating window is re-shown only from
                    // onCompleted.
                    LogUtil.error("登录失败，code  = " + code + "," + "msg = " + desc);
                    ToastUtils.showToast("登录失败");
                    if (loadingController != null) {
                        loadingController.hideLoading();
                    }
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                    // Reached after both filter outcomes: after onNext for a verified user, and
                    // directly when verification was launched. In either case the main floating
                    // window is shown again.
                    FloatUIManager.getInstance().showTag(IFloatUI.FloatTag.MAIN);
                }

                @Override
                public void onNext(UserBean o) {
                    //状态合法，启动直播服务
                    Context context = DYEnvConfig.appContext;
                    Intent serviceIntent = new Intent(context, DouyuLiveService.class);
                    context.startService(serviceIntent);
                }
            });
            // Loading is shown after subscribing; within this class it is hidden only in onError.
            if (loadingController != null) {
                loadingController.showLoading("开播中,请稍后...");
            }
        } else {
            ToastUtils.showToast("请先勾选协议");
        }
    }

    private boolean isPlayerVisible() {
        // getOrCreateView may build the player view when none exists; a view that was just built
        // counts as visible only if it already has a parent.
        FloatBaseView baseView = FloatUIManager.getInstance().getOrCreateView(IFloatUI.FloatTag.PLAYER);
        // Being attached and not GONE counts as visible, so an INVISIBLE player still blocks
        // starting.
        if (baseView != null && baseView.getParent() != null && (baseView.getVisibility() != View.GONE)) {
            return true;
        }
        return false;
    }

    /**
     * Enables or disables all three controls together; passing true enables the start button even
     * when the checkbox is unticked.
     */
    public void setClickAble(boolean isClickable) {
        protocolCheckBox.setEnabled(isClickable);
        agreementText.setEnabled(isClickable);
        startLiveButton.setEnabled(isClickable);
    }

}
