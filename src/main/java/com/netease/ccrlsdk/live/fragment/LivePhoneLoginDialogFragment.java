/*
 * Runs the dialog that signs a user in with a phone number and an SMS code. The user asks for a
 * code, the login SDK returns the result through onSuccess or onError, and a countdown Handler
 * keeps the resend button disabled for 60 seconds. A login click checks the input, then verifies
 * the code. A verified code starts a LoginTask, and the result comes back as a LoginInfoEvent
 * (close the dialog) or a LoginEvent (show an error). The phoneNumber field is filled by
 * readPhoneNumber() and shared by every request, report and error path.
 */
package com.netease.ccrlsdk.live.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.ServerCodeMessages;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.ui.ConfirmDialogFactory;
import com.netease.cc.common.ui.DialogResultListener;
import com.netease.cc.common.ui.DialogUtils;
import com.netease.cc.common.ui.EffectDialog;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.controller.login.LoginManager;
import com.netease.cc.controller.login.LoginTask;
import com.netease.cc.controller.login.errorcode.ResultCodeMessages;
import com.netease.cc.controller.login.event.LoginEvent;
import com.netease.cc.controller.login.event.LoginInfoEvent;
import com.netease.cc.utils.ParamCipher;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.ReportUtil;
import com.netease.cc.utils.KeyboardListener;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.cc.widget.CustomLoginInputView;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.utils.AgreementLinks;
import com.netease.ccrlsdk.utils.SdkLogoutUtils;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.SmsUnlockCode;
import com.netease.loginapi.expose.vo.WebTicket;

import java.net.URLEncoder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own click listener, input-change listener, SDK progress listener and SDK callback,
 * so every request it starts reports back to the methods below.
 */
public class LivePhoneLoginDialogFragment extends BaseSDKDialogFragment implements View.OnClickListener, CustomLoginInputView.OnContentChangeListener, Progress, URSAPICallback {

    /**
     * Spaces are removed from it before each request, so the SDK gets only digits; it is also sent
     * in failure reports.
     */
    private String phoneNumber;

    /**
     * Decides which phone-length rule isPhoneValid applies; nothing in this class ever changes it.
     */
    protected String countryCode = "86";
    /**
     * Epoch time in seconds when the resend button unlocks again; the countdown handler subtracts
     * the current time from it.
     */
    private int resendDeadline;

    private CustomLoginInputView phoneInput;

    private CustomLoginInputView codeInput;

    private TextView validateCodeButton;

    private CheckBox agreementCheckBox;

    private TextView loginButton;

    private TextView agreementText;

    /**
     * Records whether the verify response text contained flag_pass:false; it is reset on each
     * successful verify.
     */
    private boolean flagPassFalse;

    /**
     * Set once the web-ticket page has been opened in an external view, so that the next onResume
     * can finish the login.
     */
    private boolean ticketLoginPending;

    /**
     * Shows the dialog over the current top activity, with the last saved login phone as an
     * argument. If there is no top activity, nothing is shown.
     */
    public static void openDialog() {
        Activity activity = AppContextHolder.getTopActivity();
        if (activity != null) {
            LivePhoneLoginDialogFragment fragment = new LivePhoneLoginDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("key_last_input_phone", AppConfig.getUrsLoginPhoneNumber());
            fragment.setArguments(bundle);
            DialogUtils.show(
                    AppContextHolder.getTopActivity(),
                    AppContextHolder.getTopActivity().getFragmentManager(),
                    fragment);
        }
        // Runs whether or not the dialog was shown, so any current session is logged out each time
        // this is called.
        LoginManager.getInstance().logout();
    }

    /**
     * Finds the views, pre-fills the phone field from the arguments and restores the agreement box
     * from the saved setting.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText("一键开播手机账号注册/登录");
        topBackView.setVisibility(View.GONE);
        phoneInput = (CustomLoginInputView) findView(R.id.input_phone_num);
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("key_last_input_phone");
        }
        codeInput = (CustomLoginInputView) findView(R.id.input_validate_code);
        validateCodeButton = (TextView) findView(R.id.txt_get_validate_code);
        agreementCheckBox = (CheckBox) findView(R.id.cb_cc_agreement);
        loginButton = (TextView) findView(R.id.txt_login);
        agreementText = (TextView) findView(R.id.tv_agreement_before_login_mobile);

        phoneInput.setCustomInputContentChangeListener(this);
        validateCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        if(agreementCheckBox != null){
            agreementCheckBox.setChecked(AppConfig.getIsUserAgreeAgreement(false));
        }
        if (phoneInput != null) {
            phoneInput.setText(phoneNumber);
            if (StringUtil.isValid(phoneNumber)) {
                // Puts the cursor after the pre-filled number so that typing continues at its end.
                phoneInput.setSelection(phoneNumber.length());
            }
        }

        // The button state is set once here because a pre-filled phone alone must still leave
        // login disabled until a code is typed.
        refreshLoginEnabled();

        phoneInput.setCustomInputContentChangeListener(this);
        codeInput.setCustomInputContentChangeListener(this);

        AgreementLinks.bind(agreementText);
    }

    /**
     * The web-ticket flow leaves this screen; coming back to it finishes the login, and the flag
     * is cleared first so this happens only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ticketLoginPending) {
            ticketLoginPending = false;
            finishLogin();
        }
    }

    /**
     * Reads the phone field and strips spaces, e.g. "138 0000 0000" becomes "13800000000".
     */
    private void readPhoneNumber() {
        if (phoneInput == null) {
            return;
        }
        phoneNumber = phoneInput.getText().replace(" ", "");
    }

    @Override
    public final void onContentChanged() {
        refreshLoginEnabled();
    }

    /**
     * Login is enabled only when both the phone field and the code field hold valid text; any
     * missing view keeps it disabled.
     */
    private void refreshLoginEnabled() {
        if (loginButton != null) {
            boolean enabled;
            if (phoneInput != null
                && StringUtil.isValid(phoneInput.getText())
                && codeInput != null
                && StringUtil.isValid(codeInput.getText())) {
                enabled = true;
            } else {
                enabled = false;
            }
            loginButton.setEnabled(enabled);
        }
    }

    /**
     * Dispatches on which SDK request succeeded. Any exception is caught and logged, so a bad
     * response cannot crash the dialog.
     */
    @Override
    public void onSuccess(URSAPI ursapi, Object response, Object extra) {
        try {
            switch (ursapi) {
                case AQUIRE_SMS_CODE:
                    // Sets the unlock time 60 seconds ahead and starts the countdown: at time 1000
                    // the deadline becomes 1060.
                    resendDeadline = (int) (System.currentTimeMillis() / 1000) + 60;
                    countdownHandler.obtainMessage(1).sendToTarget();
                    ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_login_sms_code_send_success, Toast.LENGTH_SHORT);
                    Log.v("ykts", String.format("AQUIRE_SMS_CODE onSuccess thread = %s  ursapi = %s response = %s", Thread.currentThread().getName(), ursapi, response));
                    break;
                case VERTIFY_SMS_CODE: {
                    Log.v("ykts", String.format("VERTIFY_SMS_CODE onSuccess thread = %s  ursapi = %s response = %s", Thread.currentThread().getName(), ursapi, response));
                    // 请求cc 登录
                    NEConfig config = URSdk.getConfig("yijiankaibo");
                    String token = config.getToken();
                    String id = config.getId();
                    // The CC login starts only when the SDK config holds both a token and an id;
                    // otherwise nothing further happens here.
                    if (!StringUtil.isNullOrEmpty(token) && !StringUtil.isNullOrEmpty(id)) {
                        LoginManager.getInstance().saveLoginInfo(id, token, phoneNumber);
                        // Type 7 is the same login type that the begin and failure reports use;
                        // the outcome arrives later through the onEvent handlers.
                        LoginTask.LoginTaskBuilder builder = LoginTask.create(7, id, token, phoneNumber);
                        builder.autoLogin = true;
                        builder.build().execute();
                    }

                    flagPassFalse = false;
                    // This is a plain text search on the response's toString(), not a parsed
                    // field.
                    if (response != null && response.toString().contains("flag_pass:false")) {
                        flagPassFalse = true;
                    }
                    break;
                }
                // Builds a ticket-login URL whose redirect target is the password-setting page;
                // the target carries the account id and the token signed with the config key.
                case AQUIRE_WEB_TICKET: {
                    String ticket = ((WebTicket) response).getTicket();

                    NEConfig config = URSdk.getConfig("yijiankaibo");
                    String id = config.getId();
                    String stoken = config.getToken();
                    String key = config.getKey();
                    String token = "token=" + stoken;
                    // Encrypts the string "token=<token>" with the config key, and the result is
                    // passed on as the params value.
                    String sign = ParamCipher.encrypt(token, key);

                    String domain = "https://aq.reg.portal.example/yd/appin?module=passwordSet";

                    // ticket login, then redirect to the password setting page
                    String url = "https://sdk.reg.portal.example/services/ticketlogin?ticket=" + ticket + "&product=your_product_id&domains=portal.example&url=";
                    String targetUrl = domain + "&id=" + id + "&product=your_product_id&" + "params=" + sign;
                    String url2 = "https://aq.reg.portal.example/yd/sorry";
                    // Only the redirect target is URL-encoded, because it is nested as a query
                    // value inside the outer URL.
                    url = url + URLEncoder.encode(targetUrl) + "&url2=" + url2;

                    SdkLogoutUtils.openUrl(url, null);

                    // Set after the URL is opened so that onResume, running when the user returns,
                    // calls finishLogin.
                    ticketLoginPending = true;

                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            CLog.w("PhoneSmsLoginFragment", "onSuccess CallBack Error", e, true);
        }
    }

    @Override
    public void onProgress() {

    }

    @Override
    public void onDone(boolean ended) {

    }

    // 每 500ms 刷新一次重发倒计时
    public Handler countdownHandler = new Handler(new Handler.Callback() {

        // Message 1 is one tick. It recomputes the remaining seconds and updates the button: with
        // the deadline at 1060 and the time at 1030, the button shows 30 and stays disabled.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int deadline = resendDeadline - (int) (System.currentTimeMillis() / 1000);
                    if (validateCodeButton != null) {
                        if (deadline > 0) {
                            validateCodeButton.setEnabled(false);
                            validateCodeButton.setText(
                                AppResHelper.getString(
                                    R.string.ccrlsdk_login_sms_login_deadline,
                                    deadline));

                        } else {
                            validateCodeButton.setEnabled(true);
                            validateCodeButton.setText(
                                AppResHelper.getString(R.string.ccrlsdk_login_sms_login_resend));
                        }
                    }
                    // Reschedules every 500 ms while time remains; at zero or below it stops, and
                    // the button has already been re-enabled with the resend text.
                    if (deadline > 0) {
                        countdownHandler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
            }
            // Returning false keeps the Handler's default message handling, which does nothing
            // extra for this plain Handler.
            return false;
        }
    });

    /**
     * Handles failed SDK requests, shows a message for each case, and always sends a failure
     * report with the phone and the error details.
     */
    @Override
    public void onError(URSAPI ursapi, int errorType, int code, String message, Object response, Object extra) {
        try {
            Log.v("ykts", String.format("acquireSmsCode onError thread =%s ursapi = %s errorType = %s code =%s errorDescription = %s", Thread.currentThread().getName(), ursapi, errorType, code, response));
            switch (ursapi) {
                case AQUIRE_SMS_CODE:
                    // A failed code request cancels any running countdown, so the button becomes
                    // usable again at once.
                    if(countdownHandler != null) {
                        countdownHandler.removeMessages(1);
                    }
                    if(validateCodeButton != null){
                        validateCodeButton.setEnabled(true);
                        validateCodeButton.setText(AppResHelper.getString(R.string.ccrlsdk_login_sms_login_resend));
                    }
                    phoneInput.getEditText().requestFocus();
                    // The SmsUnlockCode payload is passed on only when the response actually has
                    // that type; otherwise null leads to the generic error path.
                    if (response != null && response instanceof SmsUnlockCode) {
                        handleUnlockError(code, (SmsUnlockCode) response);
                    } else {
                        handleUnlockError(code, null);
                    }
                    break;
                case VERTIFY_SMS_CODE:
                    hideLoading();
                    // 413 is a wrong code and 412 is too many attempts; every other code goes
                    // through the shared mapping in showCodeError.
                    if (code == 413) {
                        showSmsError(code);
                    } else if (code == 412) {
                        ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_login_sms_code_error_sms_error_reach_max_times, Toast.LENGTH_SHORT);
                    } else {
                        showCodeError(code);
                    }
                    break;
                default:
                    hideLoading();
                    showCodeError(code);
                    break;
            }
            // The reason field joins the error type and the response, e.g. "2_null" for type 2
            // with no response.
            ReportUtil.sendLoginFailedReport(phoneNumber, code, errorType + "_" + response, 7, "urs_sdk");
        } catch (Exception e) {
            Log.e("PhoneSmsLoginFragment", "onError CallBack Error", e, true);
        }
    }

    /**
     * Code 411 with unlock data means the send limit was reached: the keyboard is hidden and the
     * user is offered the unlock dialog. Any other case falls back to showCodeError.
     */
    private void handleUnlockError(int code, SmsUnlockCode unlockCode) {
        if (code == 411 && unlockCode != null) {
            KeyboardListener.hideSoftKeyboard(getActivity());
            ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_get_verify_code_error_7, Toast.LENGTH_SHORT);
            showMaxRetryDialog(unlockCode.getUnlockCode(), unlockCode.getNumber());
        } else {
            showCodeError(code);
        }
    }

    /**
     * Asks the user to unlock by sending the given body text by SMS to the given number; the
     * message view shows both values in HTML formatting.
     */
    private void showMaxRetryDialog(final String body, final String phone) {
        EffectDialog dialog =
            ConfirmDialogFactory.create(
                getActivity(),
                AppResHelper.getString(
                    R.string.ccrlsdk_login_sms_error_reach_max_times_dialog_content),
                new DialogResultListener() {

                    @Override
                    public void onResult(boolean yesOrNo) {
                        if (yesOrNo) {
                            try {
                                // Opens the SMS app with the recipient and the text already filled
                                // in; if no app can handle the intent, a toast is shown instead.
                                Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
                                sms.putExtra("sms_body", body);
                                startActivity(sms);
                            } catch (Exception e) {
                                ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_tip_error_jump_to_send, Toast.LENGTH_LONG);
                            }
                        }
                    }
                })
                .setPositiveText(
                    AppResHelper.getString(
                        R.string.ccrlsdk_login_sms_error_reach_max_times_dialog_positive))
                .setNegativeText(
                    AppResHelper.getString(
                        R.string.ccrlsdk_login_sms_error_reach_max_times_dialog_negative));

        // Replaces the plain message set by the factory with one formatted from body and phone.
        dialog.messageView.setText(Html.fromHtml(AppResHelper.getString(R.string.ccrlsdk_login_sms_error_reach_max_times_dialog_content, body, phone)));

        dialog.show();
    }

    /**
     * Maps known codes to fixed toasts; a code not listed here shows nothing.
     */
    private void showSmsError(int code) {
        if (code == 413) {
            //显示验证码输入错误
            showToast(AppResHelper.getString(R.string.ccrlsdk_login_sms_code_error_sms_not_right));
        } else if (code == 1003) {
            showToast(AppResHelper.getString(R.string.ccrlsdk_login_sms_error_phone_number_is_invalid));
        } else if (code == 4131) {
            showToast(AppResHelper.getString(R.string.ccrlsdk_login_error_code_password_wrong));
        } else if (code == 420) {
            showToast(AppResHelper.getString(R.string.ccrlsdk_login_error_code_user_not_exist));
        } else if (code == 609) {
            showToast(AppResHelper.getString(R.string.ccrlsdk_login_error_code_need_sms_login));
        } else if (code == 602) {
            showToast(AppResHelper.getString(R.string.ccrlsdk_login_error_code_account_freeze));
        } else if ( code == 422){
            showToast(AppResHelper.getString(R.string.ccrlsdk_login_error_code_user_has_lock));
        }
    }

    /**
     * Turns an error code into a toast. Known codes get specific texts, and any other code is
     * looked up in the result-code table with the server message as fallback.
     */
    private void showCodeError(int code) {
        // A 401 caused by a badly formed phone is shown as the invalid-phone message (1003)
        // instead.
        if (code == 401 && phoneInput != null && !isPhoneValid(phoneInput.getText())) {
            showSmsError(1003);
        } else if (code == 1003) {
            showSmsError(1003);
        } else if (code == 422) {
            showSmsError(422);
        } else if (code == 2002
            || code == 2003
            || code == 2006) {
            showToast(AppResHelper.getString(R.string.ccrlsdk_login_sms_error_network_unable));
        } else if (code == 602) {
            showToast(AppResHelper.getString(R.string.ccrlsdk_login_error_code_account_freeze));
        } else {
            String errorPrompt = ResultCodeMessages.getMessage(code, ServerCodeMessages.getCodeMessage(String.valueOf(code)));
            if (StringUtil.isNullOrEmpty(errorPrompt)) {
                errorPrompt = AppResHelper.getString(R.string.ccrlsdk_login_error_code_system_error);
                // When no message exists, the code is appended to the system-error text, e.g. code
                // 9999 gives "...  错误码(9999)".
                errorPrompt += "  错误码(" + code + ")";
            }
            showToast(errorPrompt);
        }
    }

    /**
     * Both buttons read the phone field first and stop with a toast if it is empty, so no request
     * runs without a number.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        KeyboardListener.hideSoftKeyboard(getActivity());
        if (id == R.id.txt_get_validate_code) {
            readPhoneNumber();
            if (StringUtil.isNullOrEmpty(phoneNumber)) {
                ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_login_sms_input_phone_number, Toast.LENGTH_SHORT);
                return;
            }
            // Disables the button and shows a pending label until onSuccess starts the countdown
            // or onError restores it.
            validateCodeButton.setText("获取中");
            codeInput.getEditText().requestFocus();
            validateCodeButton.setEnabled(false);
            URSdk.customize("yijiankaibo", this).setProgress(this).build().aquireSmsCode(getPhoneNumber());
        } else if (id == R.id.txt_login) {
            readPhoneNumber();
            if (StringUtil.isNullOrEmpty(phoneNumber)) {
                ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_login_sms_input_phone_number, Toast.LENGTH_SHORT);
                return;
            }
            String vertifyCode = codeInput.getText();
            if (StringUtil.isNullOrEmpty(vertifyCode)) {
                ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_login_sms_input_sms_code, Toast.LENGTH_SHORT);
                return;
            }
            // Login also needs the agreement box to be checked; a missing box counts as unchecked.
            if (!(agreementCheckBox != null && agreementCheckBox.isChecked())) {
                ToastUtil.showToast(getActivity(), AppResHelper.getString(R.string.ccrlsdk_txt_agreement_before_login_mail_or_mobile_dialog), Toast.LENGTH_SHORT);
                return;
            }
            KeyboardListener.hideSoftKeyboard(getActivity());
            showLoading("登录中");
            ReportUtil.sendLoginBeginReport(true, 7);

            // The verify result arrives in onSuccess or onError as VERTIFY_SMS_CODE; the loading
            // state started above is cleared on the error paths.
            URSdk.customize("yijiankaibo", this).setProgress(this).build().vertifySmsCode(getPhoneNumber(), vertifyCode, null);
        }
    }

    private String getPhoneNumber() {
        String num = phoneNumber;
        Log.d("BasePhoneLoginFragment", "getPhoneNumWithCTCode num = " + num);
        return num;
    }

    /**
     * For country code 86 the number must have exactly 11 characters; for any other code, any
     * non-empty number passes.
     */
    private boolean isPhoneValid(String phone) {
        if (StringUtil.isNullOrEmpty(phone)) {
            return false;
        }
        boolean useCCAccount = TextUtils.equals(countryCode, "86");
        boolean isOverseasAccount = !useCCAccount && (phone.length() > 0);
        return ((phone.length() == 11) || isOverseasAccount);
    }

    /**
     * Toasts are shown only while the fragment is alive, so late callbacks after it is closed show
     * nothing.
     */
    private void showToast(String msg) {
        if (isFragmentAlive()) {
            ToastUtil.showToast(AppContextHolder.getContext(), msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Tells the SDK controller the login is done, then closes the dialog. It allows state loss
     * because this can run after the state has been saved.
     */
    private void finishLogin() {
        CCRecordLiveSDKMgr.getInstance().getCcSDKController().onLoginFinished();

        this.dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so that the handler no longer touches the views after the
        // fragment is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public final int getLayoutId() {
        return R.layout.ccrlsdk_activity_phone_login;
    }

    /**
     * A successful login saves agreement consent, closes the dialog and stores the third-party
     * login info from the SDK init config.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(LoginInfoEvent event) {
        AppConfig.setIsUserAgreeAgreement(true);
        finishLogin();
        AppConfig.setThirdLoginInfo(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().urs);
    }

    /**
     * A failed login clears the loading state and shows the error; an unusable access token is
     * reported as code -1 through the shared lookup.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        Log.i("TAG_LOGIN", "logfail...event.result =" + event.getInt("loginCode"), true);
        hideLoading();
        if (event.getBoolean("isAccessTokenUnable")) {
            showCodeError(-1);
        } else {
            showCodeError(event.getInt("loginCode"));
        }
    }

    /**
     * Close is handled only by dismissing the dialog; no pending request is cancelled here.
     */
    @Override
    public final void onCloseClick() {
        dismissDialog();
    }
}
