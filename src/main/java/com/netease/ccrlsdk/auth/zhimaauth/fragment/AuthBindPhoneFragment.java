/*
 * Runs the phone-binding step. The user enters an 11-character phone number, requests a
 * verification code over TCP, types the 4-character code and submits both. Two text watchers keep
 * phoneValid and codeValid current and enable the get-code and next buttons from them. onClick
 * sends the TCP requests, and the replies come back as AuthResult events to onEvent, which drives
 * a countdown on the get-code button, an optional send-SMS dialog and error toasts. The host
 * activity, held as callback, supplies the loading indicator, step switching and a store for the
 * countdown subscription. The EventBus subscription follows the view's life, because onEvent
 * writes to views created in onCreateView.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.auth.BindPhoneHandler;
import com.netease.cc.auth.VerifyCodeHandler;
import com.netease.cc.auth.config.AuthResult;
import com.netease.cc.auth.model.BindPhoneInfo;
import com.netease.cc.auth.model.VerifyCodeInfo;
import com.netease.cc.base.BaseFragment;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.ui.EffectDialog;
import com.netease.cc.common.ui.TimeFormatUtil;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.AuthCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthBindPhoneFragment extends BaseFragment implements View.OnClickListener {

    private EditText phoneInput;
    private EditText codeInput;
    private TextView nextStepButton;
    /**
     * Its enabled state, color and label are written from three places: the phone watcher, the
     * countdown observer and resetGetCodeButton. Whichever of them runs last decides what the user
     * sees.
     */
    TextView getCodeButton;
    private ImageView deletePhoneButton;
    private ImageView deleteCodeButton;

    /**
     * Views inside the send-message dialog's custom layout. They are filled with the
     * server-supplied SMS text and number just before the dialog is shown.
     */
    private TextView sendTextView;
    private TextView sendNumView;
    private EffectDialog messageDialog;
    /**
     * Copied from the last get-code reply that asked for a layout update. It also picks the
     * countdown label format: minutes when true, plain seconds when false.
     */
    boolean showMessage;
    /**
     * SMS target number and body from that same reply, used when the dialog's send button opens
     * the SMS app. They start empty and keep the last values received.
     */
    public String smsPhone = "";
    public String smsWord = "";

    AuthCallback callback;
    /**
     * Current countdown subscription. It is also handed to the host through addDisposable, and
     * onDestroy disposes it and removes it from the host.
     */
    DisposableObserver<Integer> countDownObserver;


    /**
     * Validity flags shared by both text watchers. Next is enabled only while both are true.
     */
    private boolean phoneValid = false;
    private boolean codeValid = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.ccrlsdk_fragment_zhima_auth_bind_phone,container,false);
        phoneInput = (EditText) contentView.findViewById(R.id.et_phone_number);
        codeInput = (EditText) contentView.findViewById(R.id.et_verify_code);
        nextStepButton = (TextView) contentView.findViewById(R.id.tv_auth_next_step);
        getCodeButton = (TextView) contentView.findViewById(R.id.tv_get_validate_code);
        deletePhoneButton = (ImageView) contentView.findViewById(R.id.img_delete_phone_number);
        deleteCodeButton = (ImageView) contentView.findViewById(R.id.img_delete_verify_code);
        
        nextStepButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);

        deleteCodeButton.setOnClickListener(this);
        deletePhoneButton.setOnClickListener(this);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)){
                    deletePhoneButton.setVisibility(View.INVISIBLE);
                }else{
                    deletePhoneButton.setVisibility(View.VISIBLE);
                }
                // Only the length is checked, so exactly 11 characters of any kind count as valid.
                // Ten or twelve characters disable the get-code button.
                phoneValid =  !TextUtils.isEmpty(s) && s.length() == 11;
                if (phoneValid){
                    getCodeButton.setEnabled(true);
                    getCodeButton.setTextColor(AppResHelper.getColor(R.color.color_0093fb));
                }else{
                    getCodeButton.setEnabled(false);
                    getCodeButton.setTextColor(AppResHelper.getColor(R.color.color_999999));
                }
                // The phone watcher also recomputes the next button, since a phone edit can
                // invalidate a form whose code is already complete.
                if (phoneValid && codeValid){
                    nextStepButton.setEnabled(true);
                    nextStepButton.setTextColor(AppResHelper.getColor(R.color.color_ffffff));
                }else{
                    nextStepButton.setEnabled(false);
                    nextStepButton.setTextColor(AppResHelper.getColor(R.color.color_cccccc));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)){
                    deleteCodeButton.setVisibility(View.INVISIBLE);
                }else{
                    deleteCodeButton.setVisibility(View.VISIBLE);
                }
                // Exactly 4 characters makes the code valid. A 3- or 5-character entry keeps next
                // disabled.
                codeValid =  !TextUtils.isEmpty(s) && s.length() == 4;
                if (phoneValid && codeValid){
                    nextStepButton.setEnabled(true);
                    nextStepButton.setTextColor(AppResHelper.getColor(R.color.color_ffffff));
                }else{
                    nextStepButton.setEnabled(false);
                    nextStepButton.setTextColor(AppResHelper.getColor(R.color.color_cccccc));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The dialog is built once per view with a custom body. It is shown later, from onEvent,
        // and only when a reply asks for a message.
        View sendMessageView = LayoutInflater.from(getActivity()).inflate(R.layout.ccrlsdk_dialog_send_message, null);
        sendTextView = (TextView) sendMessageView.findViewById(R.id.tv_send_text);
        sendNumView = (TextView) sendMessageView.findViewById(R.id.tv_send_num);
        // The positive button carries the cancel label and only dismisses. The highlighted
        // negative button carries the send label and launches the SMS app. Back presses and
        // outside touches also dismiss the dialog.
        messageDialog = new EffectDialog(getActivity())
                .setBackCancelable(true)
                .setOutsideCancelable(true)
                .setCustomView(sendMessageView)

                .setTitleText(null)

                .setPositiveText(AppResHelper.getString(R.string.ccrlsdk_btn_cancle))
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                    }
                })

                .setNegativeText(AppResHelper.getString(R.string.ccrlsdk_btn_send_message))
                .highlightNegativeButton()
                .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // open the SMS app with the number and text given by the server
                        try {
                            Intent intent = new Intent(Intent.ACTION_SENDTO,
                                    Uri.parse("smsto:" + smsPhone));
                            intent.putExtra("sms_body", smsWord);
                            AuthBindPhoneFragment.this.startActivity(intent);
                        } catch (Exception e) {
                            // A failure to start the SMS activity, for example when no installed
                            // app handles smsto, ends in a long toast instead of a crash.
                            ToastUtil.showToastRes(AppContextHolder.getContext(), R.string.ccrlsdk_tip_error_jump_to_send, Toast.LENGTH_LONG);
                        }
                    }
                });
        // Registered here and unregistered in onDestroyView, so events are delivered only while
        // the views that onEvent writes to exist.
        EventBusHelper.register(this);
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails fast: a host that does not implement AuthCallback makes creation throw, since
        // every button and event path relies on callback.
        if (getActivity() instanceof AuthCallback){
            callback = (AuthCallback)getActivity();
        }else{
            throw new IllegalArgumentException("getActivity must implement AuthCallback");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops the interval timer. The removeDisposable call must come before callback
        // is cleared, because it goes through callback.
        if (countDownObserver != null) {
            countDownObserver.dispose();
            callback.removeDisposable(countDownObserver);
        }
        callback = null;
    }

    /**
     * AUTH_ACTION_VERIFY_CODE carries a VerifyCodeInfo (get-code reply) and AUTH_ACTION_BIND_PHONE carries a BindPhoneInfo
     * (bind reply). Both call hideLoading before anything else.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AuthResult authResult){
        if (authResult.code == AuthResult.AUTH_ACTION_VERIFY_CODE){
            callback.hideLoading();
            VerifyCodeInfo info = (VerifyCodeInfo)authResult.data;
            if (info != null){
                if (info.needUpdateLayout()){
                    // 需要更新界面
                    showMessage = info.needShowMessage();
                    smsPhone   = info.smsPhone;
                    smsWord    = info.smsWord;

                    // The dialog appears only when the reply asks for it. smsPhone and smsWord are
                    // stored either way, so the send button uses the latest values.
                    if (showMessage){
                        sendTextView.setText(smsWord);
                        sendNumView.setText(smsPhone);
                        messageDialog.show();
                    }
                    // 设置倒计时
                    int countDown = info.countDown;
                    // A countdown of zero or less starts no timer and leaves the get-code button
                    // as it was.
                    if (countDown > 0){
                        info.showCountDownTips();
                        // Worked example for countDown 60: interval emits its first tick at once,
                        // and decrementAndGet turns 60 into 59. The label starts at 59 and reaches
                        // 0 after 59 more seconds. The next tick yields -1 and resets the button,
                        // about 60 seconds after the reply.
                        final AtomicInteger countSecond = new AtomicInteger(countDown);
                        countDownObserver = new DisposableObserver<Integer>() {
                            @Override
                            public void onNext(Integer integer) {
                                // Each value of 0 or more reapplies the disabled grey state and
                                // rewrites the label. This overrides any change the phone watcher
                                // made during the last second.
                                if (integer >= 0){
                                    getCodeButton.setTextColor(AppResHelper.getColor(R.color.color_999999));
                                    getCodeButton.setEnabled(false);
                                    if (showMessage){
                                        // With showMessage, the remaining seconds go through
                                        // TimeFormatUtil.formatMinute into the minute-style
                                        // string. Otherwise the raw second count fills the plain
                                        // string.
                                        getCodeButton.setText(AppResHelper.getString(R.string.ccrlsdk_login_sms_login_deadline_minute,
                                                TimeFormatUtil.formatMinute(integer)));
                                    }else{
                                        getCodeButton.setText(AppResHelper.getString(R.string.ccrlsdk_login_sms_login_deadline, integer));
                                    }
                                }else{
                                    // A negative value ends the visible countdown: the
                                    // subscription is dropped from the host's set and the button
                                    // returns to its ready state.
                                    callback.removeDisposable(countDownObserver);
                                    resetGetCodeButton();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        };
                        // interval produces ticks on RxJava's computation scheduler, so they are
                        // moved to the main thread before onNext touches views.
                        Observable.interval(0,1, TimeUnit.SECONDS)
                                .map(new Function<Long, Integer>() {
                                    @Override
                                    public Integer apply(Long aLong) throws Exception {
                                        return countSecond.decrementAndGet();
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(countDownObserver);

                        // Registered with the host after subscribing. onDestroy and the negative
                        // tick both call removeDisposable with this same object.
                        callback.addDisposable(countDownObserver);
                    }
                }else{
                    // A reply that does not ask for a layout update counts as failed, so the
                    // button is reset. Codes 1 to 7 each pick their own message, and any other
                    // code falls back to the network-error text.
                    resetGetCodeButton();
                    switch (info.rcode){
                        case 1:
                            ToastUtil.showToastRes(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_1, Toast.LENGTH_SHORT);
                            break;
                        case 2:
                            ToastUtil.showToastRes(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_2, Toast.LENGTH_SHORT);
                            break;
                        case 3:
                            ToastUtil.showToastRes(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_3, Toast.LENGTH_SHORT);
                            break;
                        case 4:
                            ToastUtil.showToastRes(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_4, Toast.LENGTH_SHORT);
                            break;
                        case 5:
                            ToastUtil.showToastRes(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_5, Toast.LENGTH_SHORT);
                            break;
                        case 6:
                            ToastUtil.showToastRes(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_6, Toast.LENGTH_SHORT);
                            break;
                        case 7:
                            ToastUtil.showToastRes(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_7, Toast.LENGTH_SHORT);
                            break;
                        default:
                            ToastUtil.showToastRes(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_net_work_error, Toast.LENGTH_SHORT);
                    }
                }
            }else{
                // A null payload only resets the button and shows no toast.
                resetGetCodeButton();
            }

        }else if (authResult.code == AuthResult.AUTH_ACTION_BIND_PHONE){
            callback.hideLoading();
            BindPhoneInfo bindPhoneInfo = (BindPhoneInfo)authResult.data;
            // A null payload does nothing beyond the hideLoading call above.
            if (bindPhoneInfo != null){
                // rcode 0 is success. The phone is stored before AUTH_ACTION_FETCH_BIND_INFO is posted, so
                // subscribers to that event already see it. The real-bind flag is set only for a
                // valid mobile.
                if (bindPhoneInfo.rcode == 0){
                    // 绑定手机号成功
                    UserConfig.setBindPhone(bindPhoneInfo.mobile);
                    if(StringUtil.isValid(bindPhoneInfo.mobile)){
                        UserConfig.setRealBindPhone(true);
                    }
                    EventBus.getDefault().post(new AuthResult(AuthResult.AUTH_ACTION_FETCH_BIND_INFO));
                    // Hands navigation to the host with showStep(1, -1). Loading was already
                    // hidden at the top of this branch.
                    callback.showStep(1, -1);
                }else {

                    // Codes 1 and 2 share one message. Codes 7, 8 and any unlisted code share the
                    // server-error text, and -1 reuses the get-code network-error text.
                    switch (bindPhoneInfo.rcode){
                        case 1:
                            ToastUtil.showToastRes(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_1, Toast.LENGTH_SHORT);
                            break;
                        case 2:
                            ToastUtil.showToastRes(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_1, Toast.LENGTH_SHORT);
                            break;
                        case 3:
                            ToastUtil.showToastRes(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_3, Toast.LENGTH_SHORT);
                            break;
                        case 4:
                            ToastUtil.showToastRes(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_4, Toast.LENGTH_SHORT);
                            break;
                        case 5:
                            ToastUtil.showToastRes(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_5, Toast.LENGTH_SHORT);
                            break;
                        case 6:
                            ToastUtil.showToastRes(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_6, Toast.LENGTH_SHORT);
                            break;
                        case 7:
                            ToastUtil.showToastRes(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_server_error, Toast.LENGTH_SHORT);
                            break;
                        case 8:
                            ToastUtil.showToastRes(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_server_error, Toast.LENGTH_SHORT);
                            break;
                        case -1:
                            ToastUtil.showToastRes(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_net_work_error, Toast.LENGTH_SHORT);
                            break;
                        default:
                            ToastUtil.showToastRes(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_server_error, Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }

    /**
     * Restores the get-code button's ready state: enabled, blue, with the default label. It runs
     * when a countdown goes negative, on a failed get-code reply and on a null reply. It does not
     * consult phoneValid, so the button ends up enabled whatever the phone field holds.
     */
    final void resetGetCodeButton(){
        getCodeButton.setEnabled(true);
        getCodeButton.setTextColor(AppResHelper.getColor(R.color.color_0093fb));
        getCodeButton.setText(AppResHelper.getString(R.string.ccrlsdk_login_phone_get_validate_code));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView.
        EventBusHelper.unregister(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_get_validate_code){
            // 获取验证码
            callback.showLoading();
            // The text is sent as typed. The button is only enabled while the field holds exactly
            // 11 characters.
            String phone = phoneInput.getText().toString();
            JsonData data = JsonData.obtain();
            try {
                data.mJsonData.put("mobile", phone);
                // Request ids 3 and 26 are used with a VerifyCodeHandler. This fragment handles
                // the outcome as an AUTH_ACTION_VERIFY_CODE event in onEvent.
                TcpHelper.getInstance().send("TAG_REAL_NAME", (short) 3, (short) 26, data, true, true, new VerifyCodeHandler());
            } catch (Exception e) {
                // If building or sending the request throws, the error is only logged.
                Log.e("AuthTcp", "verifyCodeInfo" + e.getMessage(), false);
            }

        }else if (v.getId() == R.id.tv_auth_next_step){
            // 绑定手机号，进入下一步
            callback.showLoading();
            String phone = phoneInput.getText().toString();
            String code = codeInput.getText().toString();
            JsonData data = JsonData.obtain();
            try {
                data.mJsonData.put("mobile", phone);
                data.mJsonData.put("vcode", code);
                // Same channel as the get-code request, but with id 27 and a BindPhoneHandler. The
                // outcome is handled in onEvent as AUTH_ACTION_BIND_PHONE.
                TcpHelper.getInstance().send("TAG_REAL_NAME", (short) 3, (short) 27, data, true, true, new BindPhoneHandler());
            } catch (Exception e) {
                Log.e("AuthTcp", "bindPhone" + e.getMessage(), false);
            }

        }else if (v.getId() == R.id.img_delete_phone_number){
            // Clearing the field fires the phone watcher, which resets phoneValid and disables
            // both buttons.
            phoneInput.setText("");
            deletePhoneButton.setVisibility(View.INVISIBLE);
        }else if (v.getId() == R.id.img_delete_verify_code){
            // Clearing fires the code watcher, so codeValid drops and next is disabled.
            codeInput.setText("");
            deleteCodeButton.setVisibility(View.INVISIBLE);
        }
    }
}
